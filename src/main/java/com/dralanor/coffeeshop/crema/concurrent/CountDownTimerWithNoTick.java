package com.dralanor.coffeeshop.crema.concurrent;

import android.os.CountDownTimer;

// CountDownTimer represents a period of time during which something will happen (use onFinish).
// The MillisInFuture is then the duration of that period of time. onTick lets you do some things
// for a minimum of one countdown interval every interval of IntervalInMillis (and not more often for efficiency's sake).
// This CountDownTimer does not support ticks, and is useful when you need to be called
// when a certain amount of time passes, but do not care to be called back in between.

public abstract class CountDownTimerWithNoTick extends CountDownTimer {
   /**
    * @param millisInFuture    The number of millis in the future from the call
    *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
    *                          is called.
    */
   public CountDownTimerWithNoTick(final long millisInFuture) {
      // The interval equals the whole duration, so at most one tick could fall before onFinish,
      // and onTick ignores it anyway.
      super(millisInFuture, millisInFuture);
   }

   /**
    * This is final so that subclasses react only through onFinish.
    */
   @Override
   public final void onTick(final long millisUntilFinished) {
      // Intentionally blank - we do not support tick for this timer.
   }
}
