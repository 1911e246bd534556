/*
 * Tests the request layer against an in-process HTTP server whose answers are predictable: each
 * body names its path and how often that path was hit, so a value such as "/timed#2" shows both
 * that the server was reached and how many times. Connectivity is switched through Robolectric's
 * shadow ConnectivityManager. Blocking calls run on a thread pool while the test thread keeps
 * idling the main looper, so callbacks and events posted to the UI thread still arrive. Hit counts
 * last for the whole class, so each test uses its own paths.
 */
package com.dralanor.coffeeshop.arabica;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.*;
import android.os.Looper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.androidquery.util.Constants;
import com.dralanor.coffeeshop.arabica.event.*;
import com.dralanor.coffeeshop.arabica.image.*;
import com.dralanor.coffeeshop.arabica.operation.*;
import com.dralanor.coffeeshop.arabica.requests.*;
import com.dralanor.coffeeshop.arabica.strategies.*;
import com.dralanor.coffeeshop.crema.picture.ImageStore;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.HttpResponse;
import org.apache.http.client.RedirectHandler;
import org.apache.http.protocol.HttpContext;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** L1-L4: requests, caches, operations and Volley against a local server. */
@RunWith(RobolectricTestRunner.class)
public class RequestsTest {
    static final ExecutorService BACKGROUND = Executors.newCachedThreadPool();
    static HttpServer server;
    static final Map<String, Integer> hits = new ConcurrentHashMap<>();
    static volatile String lastSeen;
    Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port; url reads the chosen one back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            // n is this path's hit count including this request, so the first "/hello" answers
            // "/hello#1".
            int n = hits.merge(path, 1, Integer::sum);
            // Records the method, the X-Test header and the body of the latest request; an absent
            // header appears as "null".
            lastSeen = ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("X-Test") + " "
                    + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (path.equals("/redir")) ex.getResponseHeaders().add("Location", url("/target"));
            // /redir answers 302 pointing at /target, any path starting with /missing answers 404,
            // and all else 200. The body is chosen separately, so /missing.json answers 404 with
            // the JSON body.
            int code = path.equals("/redir") ? 302 : path.startsWith("/missing") ? 404 : 200;
            byte[] body = (path.endsWith(".json") ? "{\"name\":\"Mont\",\"version\":3}" : path + "#" + n).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(code, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    static String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Before
    public void connect() {
        app = RuntimeEnvironment.getApplication();
        setConnected(true);
    }

    void setConnected(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network when on, and no active network at all when off.
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Runs a blocking call off the UI thread, as callers must, while the UI thread runs. */
    static <V> V off(Callable<V> call) throws Exception {
        // Waiting through await rather than get keeps the main looper idling, so a call that waits
        // for work posted to the UI thread can finish.
        Future<V> result = BACKGROUND.submit(call);
        await(result::isDone);
        try {
            return result.get();
        } catch (ExecutionException e) {
            // Rethrows the call's own exception, so assertThrows sees the RequestException itself.
            throw (Exception) e.getCause();
        }
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            // Gives up after 20 seconds of wall time.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    @Test
    public void executorGetsByUrlAndSendsCallbackMethodHeadersParams() throws Exception {
        // The plain URL overload issues a GET. The callback form then carries method, header and
        // params, and lastSeen shows the params sent form-encoded in the POST body.
        assertEquals("/hello#1", off(() -> new HttpExecutor(app).execute(url("/hello"))));
        ExecutorCallback callback = new ExecutorCallback();
        callback.url(url("/form"));
        callback.method(Constants.METHOD_POST);
        callback.header("X-Test", "yes");
        callback.param("park", "mont");
        assertEquals("/form#1", off(() -> new HttpExecutor(app).execute(callback)));
        assertEquals("POST yes park=mont", lastSeen);
        // The mock executors answer from the named file and never touch the network, as the
        // missing /never hit shows; a zip file starts with "PK", and an absent file gives null.
        assertTrue(new MockExecutor(app, "common_files.zip").execute(url("/never")).startsWith("PK"));
        assertNull(new MockExecutor(app, "absent.json").execute(url("/never")));
        assertNull(hits.get("/never"));
    }

    @Test
    public void executorFailsWithoutConnectivityAndReturnsOnErrorStatus() throws Exception {
        ExecutorCallback missing = new ExecutorCallback();
        missing.url(url("/missing"));
        // An error status makes execute return null, while the status code stays readable on the
        // callback.
        assertNull(off(() -> new HttpExecutor(app).execute(missing)));
        assertEquals(404, missing.getStatus().getCode());
        setConnected(false);
        // Offline, the executor throws before sending anything, so /offline is never hit.
        RequestException e = assertThrows(RequestException.class, () -> off(() -> new HttpExecutor(app).execute(url("/offline"))));
        assertEquals(HttpExecutor.ERROR_CODE_NO_CONNECTIVITY, e.getErrorCode());
        assertNull(hits.get("/offline"));
    }

    @Test
    public void redirectHandlerGovernsOnlyItsRequest() throws Exception {
        ExecutorCallback noFollow = new ExecutorCallback();
        noFollow.url(url("/redir"));
        noFollow.setRedirectHandler(new RedirectHandler() {
            @Override
            public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
                return false;
            }

            @Override
            public URI getLocationURI(HttpResponse response, HttpContext context) {
                return null;
            }
        });
        // The handler that refuses to follow leaves 302 as the final status and /target untouched.
        // A later request without that handler follows the redirect and reaches /target for its
        // first hit.
        off(() -> new HttpExecutor(app).execute(noFollow));
        assertEquals(302, noFollow.getStatus().getCode());
        assertNull(hits.get("/target"));
        assertEquals("/target#1", off(() -> new HttpExecutor(app).execute(url("/redir"))));
    }

    static class TextRequest implements Request<String> {
        final String path;

        TextRequest(String path) {
            this.path = path;
        }

        @Override
        public String getUniqueId() {
            // The unique id is the path without its leading slash, so "/timed" becomes "timed",
            // the cache file name checked in the timed-cache test.
            return path.substring(1);
        }

        @Override
        public String execute(Context context) throws RequestException {
            return new HttpExecutor(context).execute(url(path));
        }
    }

    static class Accessor extends AbstractAccessor<String> {
        final RequestStrategy<String> strategy;
        Object out;

        Accessor(Context context, RequestStrategy<String> strategy) {
            super(context);
            this.strategy = strategy;
        }

        @Override
        protected RequestStrategy<String> getRequestStrategy() {
            // A null strategy falls back to the one AbstractAccessor returns.
            return strategy != null ? strategy : super.getRequestStrategy();
        }

        Object fetch(Request<String> request) throws InterruptedException {
            // Cleared first so that await waits for this fetch's outcome, not a previous one.
            out = null;
            executeRequest(new FetchListener<String>() {
                @Override
                public void fetchSuccess(String def) {
                    // A success delivered off the UI thread is replaced by a marker string, so the
                    // equality checks also prove the thread.
                    out = Looper.myLooper() == Looper.getMainLooper() ? def : "off the UI thread";
                }

                @Override
                public void fetchError(int responseCode) {
                    // The boxed response code; the offline case below gives -1.
                    out = responseCode;
                }
            }, request);
            await(() -> out != null);
            return out;
        }
    }

    @Test
    public void accessorWithoutCacheFetchesEachTimeAndReportsErrors() throws Exception {
        Accessor accessor = new Accessor(app, null);
        TextRequest request = new TextRequest("/nocache");
        // Without a cache every fetch reaches the server: #1, then #2.
        assertEquals("/nocache#1", accessor.fetch(request));
        assertEquals("/nocache#2", accessor.fetch(request));
        setConnected(false);
        assertEquals(-1, accessor.fetch(request));
    }

    @Test
    public void timedCacheServesFreshEntriesAndRefetchesExpiredOrUnreadableOnes() throws Exception {
        String folder = new File(app.getCacheDir(), "timed").getPath();
        TimedCacheStrategy<String> cache = new TimedCacheStrategy<>(folder, 60);
        Accessor accessor = new Accessor(app, cache);
        TextRequest request = new TextRequest("/timed");
        // Trace: #1 comes from the server, then #1 again from cache. Backdated 61 s, the entry is
        // stale, giving #2 and then a cached #2. Overwritten with three bytes it cannot be read,
        // giving #3. After cleanAllRequestCache deletes it, a fetch gives #4, so the server saw
        // four hits.
        assertEquals("/timed#1", accessor.fetch(request));
        assertEquals("/timed#1", accessor.fetch(request));
        // Cache entries live under the folder, then the request class name, then the unique id.
        File entry = new File(folder, TextRequest.class.getName() + "/timed");
        assertTrue(entry.setLastModified(System.currentTimeMillis() - 61000));
        assertEquals("/timed#2", accessor.fetch(request));
        assertEquals("/timed#2", accessor.fetch(request));
        Files.write(entry.toPath(), new byte[]{1, 2, 3});
        assertEquals("/timed#3", accessor.fetch(request));
        cache.cleanAllRequestCache(TextRequest.class);
        assertFalse(entry.exists());
        assertEquals("/timed#4", accessor.fetch(request));
        assertEquals(4, (int) hits.get("/timed"));
    }

    @Test
    public void invalidatableCacheInvalidatesOnce() throws Exception {
        InvalidatableTimedCacheStrategy<String> cache =
                new InvalidatableTimedCacheStrategy<>(new File(app.getCacheDir(), "inv").getPath(), 3600);
        Accessor accessor = new Accessor(app, cache);
        TextRequest request = new TextRequest("/inv");
        assertEquals("/inv#1", accessor.fetch(request));
        // Invalidation forces exactly one refetch: #2 comes from the server, and is then served
        // from cache again.
        cache.invalidateCache(request);
        assertEquals("/inv#2", accessor.fetch(request));
        assertEquals("/inv#2", accessor.fetch(request));
    }

    public static class Collector {
        final List<Object> events = new ArrayList<>();

        /**
         * Subscribing to Object receives every event posted on the bus, whatever its type.
         */
        @Subscribe
        public void on(Object event) {
            events.add(event);
        }
    }

    /**
     * Exposes both constructors of AbstractOperationEvent: a success flag or an error.
     */
    static class Event extends AbstractOperationEvent {
        Event(boolean success) {
            super(success);
        }

        Event(OperationError error) {
            super(error);
        }
    }

    @Test
    public void operatorPostsResultsExceptionsAndRequestErrorsOnTheBus() throws Exception {
        EventBus bus = new EventBus();
        Collector collector = new Collector();
        bus.register(collector);
        Operator operator = new Operator(bus);
        // get on each returned future waits until that operation has run before the next one is
        // submitted.
        operator.execute(new Operation<String>(app) {
            @Override
            public String perform() {
                return "done";
            }
        }).get(5, TimeUnit.SECONDS);
        IllegalStateException boom = new IllegalStateException("boom");
        operator.execute(new Operation<String>(app) {
            @Override
            public String perform() {
                // A thrown exception arrives on the bus wrapped in an OperationExceptionEvent that
                // holds the same throwable.
                throw boom;
            }
        }).get(5, TimeUnit.SECONDS);
        // Offline, the executor call throws and the operation posts the event built by
        // instantiateEventWithError.
        setConnected(false);
        operator.execute(new RequestOperation<Event>(app, new HttpExecutor(app), new Gson()) {
            @Override
            public Event execute(Context context) throws RequestException {
                getRequestExecutor().execute(url("/op"));
                return new Event(true);
            }

            @Override
            protected Event instantiateEventWithError(OperationError error) {
                return new Event(error);
            }
        }).get(5, TimeUnit.SECONDS);
        // Waits, idling the main looper, until all three events have arrived.
        await(() -> collector.events.size() == 3);
        assertEquals("done", collector.events.get(0));
        assertSame(boom, ((OperationExceptionEvent) collector.events.get(1)).getThrowable());
        Event error = (Event) collector.events.get(2);
        assertFalse(error.isSuccess());
        assertNotNull(error.getError());
    }

    @Test
    public void imageOperationsCheckAndStoreImages() throws Exception {
        File png = new File(app.getCacheDir(), "photo.png");
        // A 300 by 200 PNG, served through the shadow content resolver under a content URI.
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", png);
        Uri external = Uri.parse("content://gallery/photo.png");
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(external, () -> {
            try {
                return new FileInputStream(png);
            } catch (FileNotFoundException e) {
                throw new UncheckedIOException(e);
            }
        });
        ImageStore store = new ImageStore(app);
        EventBus bus = new EventBus();
        Collector collector = new Collector();
        bus.register(collector);
        Operator operator = new Operator(bus);
        // When only image/jpeg is allowed, the PNG is rejected. When image/png is allowed, it is
        // stored as a file of the source's length, and the event reports it cached and from the
        // camera.
        operator.execute(new ManageImageUriOperation(app, store, external, true, new String[]{"image/jpeg"})).get(5, TimeUnit.SECONDS);
        operator.execute(new ManageImageUriOperation(app, store, external, true, new String[]{"image/png"})).get(5, TimeUnit.SECONDS);
        operator.execute(new LoadThumbnailOperation(app, store, external)).get(5, TimeUnit.SECONDS);
        await(() -> collector.events.size() == 3);

        ManageImageUriEvent rejected = (ManageImageUriEvent) collector.events.get(0);
        assertFalse(rejected.isSuccess());
        ManageImageUriEvent stored = (ManageImageUriEvent) collector.events.get(1);
        assertTrue(stored.isSuccess() && stored.isCached() && stored.isFromCamera());
        assertEquals(png.length(), new File(stored.getImageUri().getPath()).length());
        LoadThumbnailEvent thumb = (LoadThumbnailEvent) collector.events.get(2);
        assertEquals("file", thumb.getImageUri().getScheme());
        // The thumbnail keeps the 3:2 ratio at width 100: 200 × 100 / 300 = 66.7, checked as 67.
        assertEquals(100, thumb.getThumbnail().getWidth());
        assertEquals(67, thumb.getThumbnail().getHeight());
    }

    /**
     * Field names match the JSON keys the server sends for .json paths.
     */
    public static class Park {
        String name;
        int version;
    }

    static class ParkOperation extends VolleyRequestOperation<Object, Park> {
        final String path;

        ParkOperation(Context context, EventBus bus, String path) {
            super(context, bus);
            this.path = path;
        }

        @Override
        public void perform() {
            sendRequest(new GsonRequest.Builder<Park>().setUrl(url(path)).setClazz(Park.class).create());
        }

        /**
         * Both getEvent overloads pass their argument through, so the bus carries the parsed Park
         * or the VolleyError itself.
         */
        @Override
        protected Object getEvent(Park response) {
            return response;
        }

        @Override
        protected Object getEvent(VolleyError error) {
            return error;
        }
    }

    @Test
    public void volleyOperationParsesJsonAndDeliversToListenerAndBus() throws Exception {
        EventBus bus = new EventBus();
        Collector collector = new Collector();
        bus.register(collector);
        List<Object> heard = new ArrayList<>();
        Response.Listener<Object> listener = heard::add;
        ParkOperation ok = new ParkOperation(app, bus, "/park.json");
        // The same listener serves as the success listener here and as the error listener below;
        // the last assertion shows it heard exactly what the bus got, in the same order.
        ok.setSuccessListener(listener);
        ok.perform();
        await(() -> collector.events.size() == 1);
        Park park = (Park) collector.events.get(0);
        assertEquals("Mont", park.name);
        assertEquals(3, park.version);
        ParkOperation missing = new ParkOperation(app, bus, "/missing.json");
        missing.setErrorListener(listener);
        missing.perform();
        await(() -> collector.events.size() == 2);
        // /missing.json hits the server's 404 branch, so Volley delivers an error carrying that
        // status.
        assertEquals(404, ((VolleyError) collector.events.get(1)).networkResponse.statusCode);
        assertEquals(collector.events, heard);
    }
}
