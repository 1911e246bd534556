package com.dralanor.coffeeshop.crema.debug;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;
import android.view.View;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Debug server that lists the app's windows to a view-hierarchy client. It listens on the local
 * port VIEW_SERVER_PORT and answers one command a connection: LIST gives one line
 * "<window hash> <name>" per window and then "DONE.", GET_FOCUS gives the focused window's line.
 * It only runs when the app is debuggable; otherwise get returns an instance that does nothing.
 */
public class ViewServer {
   public static final int VIEW_SERVER_PORT = 4939;

   private static final String LOG_TAG = "ViewServer";
   private static final String COMMAND_LIST = "LIST";
   private static final String COMMAND_GET_FOCUS = "GET_FOCUS";

   private static ViewServer server;

   /**
    * Decor views of the added windows, with their names, in the order they were added.
    */
   private final Map<View, String> windows = new LinkedHashMap<View, String>();
   private View focusedWindow;

   private ViewServer() {
   }

   /**
    * Returns the single instance, created and started on the first call.
    */
   public static synchronized ViewServer get(final Context context) {
      if (server == null) {
         if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            server = new ViewServer();
            server.start();
         }
         else {
            server = new NoopViewServer();
         }
      }
      return server;
   }

   public void addWindow(final Activity activity) {
      final CharSequence title = activity.getTitle();
      final String name = (title == null || title.length() == 0) ? activity.getClass().getName() : title.toString();
      synchronized (windows) {
         windows.put(activity.getWindow().getDecorView(), name);
      }
   }

   public void removeWindow(final Activity activity) {
      final View window = activity.getWindow().getDecorView();
      synchronized (windows) {
         windows.remove(window);
         if (window == focusedWindow) {
            focusedWindow = null;
         }
      }
   }

   public void setFocusedWindow(final Activity activity) {
      synchronized (windows) {
         focusedWindow = activity.getWindow().getDecorView();
      }
   }

   private void start() {
      final ServerSocket serverSocket;
      try {
         serverSocket = new ServerSocket(VIEW_SERVER_PORT, 10, InetAddress.getLoopbackAddress());
      }
      catch (final IOException e) {
         Log.w(LOG_TAG, "Could not start the view server on port " + VIEW_SERVER_PORT, e);
         return;
      }
      final Thread thread = new Thread(new Runnable() {
         @Override
         public void run() {
            while (true) {
               try {
                  final Socket client = serverSocket.accept();
                  try {
                     answer(client);
                  }
                  finally {
                     client.close();
                  }
               }
               catch (final IOException e) {
                  Log.w(LOG_TAG, "Connection error", e);
               }
            }
         }
      }, "ViewServer");
      thread.setDaemon(true);
      thread.start();
   }

   private void answer(final Socket client) throws IOException {
      final BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
      final String command = in.readLine();
      final Writer out = new OutputStreamWriter(client.getOutputStream(), "UTF-8");
      synchronized (windows) {
         if (COMMAND_LIST.equalsIgnoreCase(command)) {
            for (final Map.Entry<View, String> window : windows.entrySet()) {
               out.write(describe(window.getKey(), window.getValue()));
            }
            out.write("DONE.\n");
         }
         else if (COMMAND_GET_FOCUS.equalsIgnoreCase(command) && focusedWindow != null) {
            out.write(describe(focusedWindow, windows.get(focusedWindow)));
         }
      }
      out.flush();
   }

   private static String describe(final View window, final String name) {
      return Integer.toHexString(System.identityHashCode(window)) + " " + name + "\n";
   }

   /**
    * Stands in for the server when the app is not debuggable.
    */
   private static class NoopViewServer extends ViewServer {
      @Override
      public void addWindow(final Activity activity) {
      }

      @Override
      public void removeWindow(final Activity activity) {
      }

      @Override
      public void setFocusedWindow(final Activity activity) {
      }
   }
}
