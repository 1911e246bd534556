/*
 * Checks the threading helpers against Robolectric's paused main looper, whose clock only moves
 * when the test idles it. Every test records what ran in the shared list, and the add helper marks
 * an entry with a question mark when it ran off the main thread, so the assertions show both order
 * and thread. The tests cover immediate and delayed UI posts with cancellation, a single-thread
 * pool fed by a LIFO queue, the guard's time window, and a timer that only finishes.
 */
package com.dralanor.coffeeshop.crema;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dralanor.coffeeshop.crema.concurrent.CountDownTimerWithNoTick;
import com.dralanor.coffeeshop.crema.concurrent.NamedThreadFactory;
import com.dralanor.coffeeshop.crema.concurrent.ThreadUtil;
import com.dralanor.coffeeshop.crema.concurrent.UIThreadGuard;
import com.dralanor.coffeeshop.crema.util.LifoBlockingQueue;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConcurrentTest {
   /**
    * Copy-on-write, so the pool thread, the worker thread and the asserting test thread can all
    * append to it and read it without extra locking.
    */
   private final List<String> ran = new CopyOnWriteArrayList<String>();

   private Runnable add(final String name) {
      return new Runnable() {
         @Override
         public void run() {
            // An empty suffix means the task ran on the main looper; a question mark marks any
            // other thread, as in "3?" for a pool task.
            ran.add(name + (Looper.myLooper() == Looper.getMainLooper() ? "" : "?"));
         }
      };
   }

   private void idle(final long ms) {
      // Advances the paused main looper's clock by ms and runs every message that falls due within
      // that span.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
   }

   @Test
   public void threadUtilRunsOnUiThreadNowOrLaterAndCancelsOnlyDelayedOnes() throws Exception {
      // Called on the main thread, the runnable runs at once, so it is in the list before any
      // idling.
      ThreadUtil.runOnUiThread(add("now"));
      assertEquals(Arrays.asList("now"), ran);
      ThreadUtil.runOnUiThread(add("later"), 1000);
      // At 999 ms the delayed task is still pending; the next millisecond makes it due.
      idle(999);
      assertEquals(1, ran.size());
      idle(1);
      // Delayed by 500 ms and then cancelled before the looper reaches it, so it never appears.
      ThreadUtil.runOnUiThread(add("dropped"), 500);
      final Thread worker = new Thread(new Runnable() {
         @Override
         public void run() {
            // From a non-main thread the call can't run inline, so it is posted; the missing
            // question mark in the final list shows it still ran on the main looper.
            ThreadUtil.runOnUiThread(add("posted"));
         }
      });
      worker.start();
      worker.join();
      // Only the delayed post is dropped: the expected list keeps "posted", so cancelling leaves
      // immediate posts alone.
      ThreadUtil.cancelRunnables();
      idle(2000);
      assertEquals(Arrays.asList("now", "later", "posted"), ran);
   }

   @Test
   public void poolWithLifoQueueRunsNewestTaskFirstOnNamedThreads() throws Exception {
      // One core thread and one maximum thread, so later tasks wait behind the first and the LIFO
      // queue alone decides their order.
      final ThreadPoolExecutor pool = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LifoBlockingQueue<Runnable>(),
            new NamedThreadFactory("Crema"));
      final CountDownLatch gate = new CountDownLatch(1);
      pool.execute(new Runnable() {
         @Override
         public void run() {
            ran.add(Thread.currentThread().getName());
            try {
               // Blocks the only worker until all three tasks are queued.
               gate.await();
            }
            catch (final InterruptedException e) {
               throw new RuntimeException(e);
            }
         }
      });
      // Waits up to about 10 s (2000 × 5 ms) for the blocker to start, so its thread name comes
      // first and the next tasks really queue.
      for (int i = 0; ran.isEmpty() && i < 2000; i++) {
         Thread.sleep(5);
      }
      for (final String name : Arrays.asList("1", "2", "3")) {
         pool.execute(add(name));
      }
      gate.countDown();
      pool.shutdown();
      assertTrue(pool.awaitTermination(10, TimeUnit.SECONDS));
      // The factory names the first thread "Crema-1"; the queued tasks then run newest first, each
      // off the main thread.
      assertEquals(Arrays.asList("Crema-1", "3?", "2?", "1?"), ran);
   }

   @Test
   public void uiThreadGuardExpiresAfterFiveSeconds() throws Exception {
      final UIThreadGuard guard = UIThreadGuard.getInstance();
      guard.setGuarded(true);
      assertTrue(guard.isGuarded());
      guard.setGuarded(false);
      assertFalse(guard.isGuarded());
      guard.setGuarded(true);
      // Sets the private timestamp directly to age the guard without sleeping: 4000 ms old is
      // still guarded and 5100 ms old has expired, which puts the limit between them.
      final java.lang.reflect.Field time = UIThreadGuard.class.getDeclaredField("guardTime");
      time.setAccessible(true);
      time.setLong(guard, System.currentTimeMillis() - 4000);
      assertTrue(guard.isGuarded());
      time.setLong(guard, System.currentTimeMillis() - 5100);
      assertFalse(guard.isGuarded());
   }

   @Test
   public void countDownTimerWithNoTickOnlyFinishes() {
      new CountDownTimerWithNoTick(3000) {
         @Override
         public void onFinish() {
            ran.add("finish");
         }
      }.start();
      // Nothing fires before 3000 ms, and there are no tick callbacks to record; only the finish
      // shows up.
      idle(2999);
      assertTrue(ran.isEmpty());
      idle(1);
      assertEquals(Arrays.asList("finish"), ran);
   }
}
