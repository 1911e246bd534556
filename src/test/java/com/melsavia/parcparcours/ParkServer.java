package com.melsavia.parcparcours;

import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/** Serves stubs/parkserver on this machine, where the app's config_baseurl* strings point. */
public class ParkServer extends ExternalResource {
    private HttpServer server;
    /** Bodies served in place of the files at these paths. */
    final Map<String, byte[]> replaced = new HashMap<>();

    @Override
    protected void before() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8642), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            File file = new File("stubs/parkserver", path);
            // An entry of replaced wins even when no file exists at that path; any other unknown
            // path gets a 404.
            boolean found = replaced.containsKey(path) || file.isFile();
            byte[] body = replaced.containsKey(path) ? replaced.get(path) : found ? Files.readAllBytes(file.toPath()) : new byte[0];
            // A length of -1 tells HttpServer that no body follows, which 404s and empty bodies
            // need; a length of 0 would mean a chunked body.
            exchange.sendResponseHeaders(found ? 200 : 404, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @Override
    protected void after() {
        server.stop(0);
    }
}
