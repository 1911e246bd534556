/*
 * Process-wide flag reached through getInstance that turns itself off once it has stayed set
 * longer than GUARD_MAX_TIME. Expiry is only noticed, and the state reset, when isGuarded is read.
 */
package com.dralanor.coffeeshop.crema.concurrent;

/**
 * Singleton keeping a "guarded" state. A guard that has been set expires automatically after GUARD_MAX_TIME
 * milliseconds.
 */
public class UIThreadGuard {
   private static UIThreadGuard INSTANCE = new UIThreadGuard();

   private static final long GUARD_MAX_TIME = 5000;

   private boolean isGuarded;
   private long guardTime;

   public boolean isGuarded() {
      // The comparison is strictly greater: a guard set at 1000 ms still reads true at 6000 and is
      // cleared by a read at 6001.
      if (isGuarded && guardTime != -1 && System.currentTimeMillis() - guardTime > GUARD_MAX_TIME) {
         isGuarded = false;
         guardTime = -1;
      }
      return isGuarded;
   }

   public void setGuarded(final boolean guarded) {
      isGuarded = guarded;
      if (isGuarded) {
         guardTime = System.currentTimeMillis();
      }
      else {
         guardTime = -1;
      }
   }

   public static UIThreadGuard getInstance() {
      return INSTANCE;
   }
}
