/*
 * Runs requests on a background executor through a request strategy and hands the results back on
 * the thread that built the accessor. The constructor creates a Handler and a lazily loaded
 * default strategy, a NoCacheStrategy. executeRequest submits a task that looks up the strategy
 * through getRequestStrategy and passes it a listener wrapper. The wrapper posts each callback to
 * the handler, so the caller's FetchListener never runs on the executor thread. Subclasses may
 * override getRequestStrategy to use a different strategy.
 */
package com.dralanor.coffeeshop.arabica;

import android.content.Context;
import android.os.Handler;

import com.dralanor.coffeeshop.arabica.requests.Request;
import com.dralanor.coffeeshop.arabica.strategies.NoCacheStrategy;
import com.dralanor.coffeeshop.arabica.strategies.RequestStrategy;
import com.dralanor.coffeeshop.crema.concurrent.NamedThreadFactory;
import com.dralanor.coffeeshop.crema.util.LazyLoadedValue;
import com.dralanor.coffeeshop.crema.util.LifoBlockingQueue;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@Deprecated
@SuppressWarnings({"UnusedDeclaration"})
public abstract class AbstractAccessor<T> {
    // Unbounded cached pool used by the two-argument executeRequest; it creates threads as needed
    // and reuses idle ones.
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new NamedThreadFactory("AccessorThread"));
    // At most 3 threads with 1 core thread; extra threads start only when the queue refuses a task
    // and end as soon as they are idle (keep-alive 0). When a task is rejected,
    // DiscardOldestPolicy drops the task at the head of the queue and retries the new one.
    protected static final ExecutorService EXECUTOR_POOLED = new ThreadPoolExecutor(1, 3, 0L, TimeUnit.MILLISECONDS, new LifoBlockingQueue<Runnable>(), new NamedThreadFactory("AccessorThread"), new ThreadPoolExecutor.DiscardOldestPolicy());

    private final Context context;
    // new Handler() binds to the constructing thread's Looper, so the accessor must be built on a
    // thread that has one, normally the main thread.
    private Handler handler;

    // The load() override supplies the NoCacheStrategy that getRequestStrategy returns through
    // get().
    private final LazyLoadedValue<RequestStrategy<T>> defaultCacheStrategy;

    protected AbstractAccessor(Context context) {
        this.context = context;
        this.handler = new Handler();
        this.defaultCacheStrategy = new LazyLoadedValue<RequestStrategy<T>>() {
            @Override
            protected RequestStrategy<T> load() {
                return new NoCacheStrategy<T>();
            }
        };
    }

    protected Context getContext() {
        return this.context;
    }

    // Uses the unbounded cached pool; pass EXECUTOR_POOLED to the three-argument form to cap
    // concurrency at 3 threads.
    protected void executeRequest(FetchListener<T> fetchListener, final Request request) {
        executeRequest(fetchListener, request, EXECUTOR);
    }

    protected void executeRequest(final FetchListener<T> fetchListener, final Request request, ExecutorService executorService) {
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                // The strategy is read when the task runs, not when it is submitted, so an
                // overridden getRequestStrategy is consulted for each request.
                getRequestStrategy().execute(getContext(), request, wrapListenerToRunOnUiThread(fetchListener));
            }
        });
    }

    // The method's own type parameter T shadows the class's T, so any listener type can be
    // wrapped. Arguments are captured as finals and replayed on the handler's thread.
    private <T> FetchListener<T> wrapListenerToRunOnUiThread(final FetchListener<T> listener) {
        return new FetchListener<T>() {
            @Override
            public void fetchSuccess(final T def) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.fetchSuccess(def);
                    }
                });
            }

            @Override
            public void fetchError(final int responseCode) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.fetchError(responseCode);
                    }
                });
            }

        };
    }

    // Override point for subclasses; the default is the lazily created no-cache strategy.
    protected RequestStrategy<T> getRequestStrategy() {
        return defaultCacheStrategy.get();
    }
}
