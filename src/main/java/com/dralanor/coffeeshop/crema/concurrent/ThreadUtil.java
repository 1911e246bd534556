package com.dralanor.coffeeshop.crema.concurrent;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Runs code on the UI thread, now or after a delay, and lets the delayed runs be cancelled.
 */
public class ThreadUtil {
   private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());

   /**
    * Marks the delayed runnables, so cancelRunnables leaves the immediate ones alone.
    */
   private static final Object DELAYED_TOKEN = new Object();

   /**
    * Runs the runnable at once when called on the UI thread, and posts it there otherwise.
    */
   public static void runOnUiThread(final Runnable runnable) {
      if (Looper.myLooper() == Looper.getMainLooper()) {
         runnable.run();
      }
      else {
         UI_HANDLER.post(runnable);
      }
   }

   public static void runOnUiThread(final Runnable runnable, final long delayMs) {
      UI_HANDLER.postAtTime(runnable, DELAYED_TOKEN, SystemClock.uptimeMillis() + delayMs);
   }

   /**
    * Drops every delayed runnable that has not run yet.
    */
   public static void cancelRunnables() {
      UI_HANDLER.removeCallbacksAndMessages(DELAYED_TOKEN);
   }

   /**
    * Sleeps for the given time. An interruption ends the sleep early, with no exception.
    */
   public static void sleepSilently(final long millis) {
      try {
         Thread.sleep(millis);
      }
      catch (final InterruptedException e) {
         // ignored
      }
   }
}
