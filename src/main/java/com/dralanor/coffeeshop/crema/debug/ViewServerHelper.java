/*
 * Lifecycle hooks an activity calls from onCreate, onResume and onDestroy to register, focus and
 * unregister its window with ViewServer; every call does nothing unless debugMode is true.
 */
package com.dralanor.coffeeshop.crema.debug;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.StrictMode;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class ViewServerHelper {

   private static Object VIEW_SERVER_LOCK = new Object();

   public static void onCreate(final Activity activity, final boolean debugMode) {
      if (debugMode) {
         // permitAll lifts all StrictMode thread-policy checks on the calling thread before the
         // window is added.
         final StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
         StrictMode.setThreadPolicy(policy);
         // Adding and removing windows share one static lock, so these calls from different
         // activities don't overlap.
         synchronized (VIEW_SERVER_LOCK) {
            ViewServer.get(activity).addWindow(activity);
         }
      }
   }

   public static void onResume(final Activity activity, final boolean debugMode) {
      if (debugMode) {
         ViewServer.get(activity).setFocusedWindow(activity);
      }
   }

   public static void onDestroy(final Activity activity, final boolean debugMode) {
      if (debugMode) {
         synchronized (VIEW_SERVER_LOCK) {
            ViewServer.get(activity).removeWindow(activity);
         }
      }
   }
}
