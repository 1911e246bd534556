/*
 * Runs operations on a cached thread pool shared by every Operator and posts each outcome to a
 * Guava EventBus through a Handler bound to the thread that created the Operator. The value
 * returned by perform is posted as the event itself. An InterruptedException posts nothing. Any
 * other Exception is logged and posted wrapped in an OperationExceptionEvent, so subscribers see
 * failures as events rather than thrown exceptions.
 */
package com.dralanor.coffeeshop.arabica.operation;

import android.os.Handler;
import android.util.Log;

import com.google.common.eventbus.EventBus;
import com.dralanor.coffeeshop.arabica.event.OperationExceptionEvent;
import com.dralanor.coffeeshop.crema.concurrent.NamedThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class Operator {
    /**
     * Static, so all Operator instances share one pool of threads.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new NamedThreadFactory("OperatorThread"));

    private EventBus bus;
    private Handler handler;

    public Operator(EventBus bus) {
        this.bus = bus;
        // Binds to the constructing thread's Looper; that thread must have one.
        handler = new Handler();
    }

    /**
     * The returned Future lets a caller cancel; cancel(true) interrupts the worker, and an
     * InterruptedException from perform is then dropped without posting anything.
     */
    public Future<?> execute(final Operation operation) {
        return EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    final Object result = operation.perform();
                    // Posting goes through the handler, so bus subscribers run on the Operator's
                    // creating thread, not on the pool thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            bus.post(result);
                        }
                    });
                } catch (InterruptedException e) {
                    // canceled
                } catch (final Exception e ) {
                    Log.e("Operator error", e.getMessage(), e);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            bus.post(new OperationExceptionEvent(e));
                        }
                    });
                }
            }
        });
    }
}
