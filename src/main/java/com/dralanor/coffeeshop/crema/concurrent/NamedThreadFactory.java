package com.dralanor.coffeeshop.crema.concurrent;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names each new thread after the prefix and a running number, for example "OperatorThread-1".
 */
public class NamedThreadFactory implements ThreadFactory {
   private final String prefix;
   private final AtomicInteger count = new AtomicInteger();

   public NamedThreadFactory(final String prefix) {
      this.prefix = prefix;
   }

   @Override
   public Thread newThread(final Runnable runnable) {
      return new Thread(runnable, prefix + "-" + count.incrementAndGet());
   }
}
