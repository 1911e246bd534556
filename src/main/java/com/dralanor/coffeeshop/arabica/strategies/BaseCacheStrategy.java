/*
 * Serves a request from a cache when a fresh, readable entry exists, and otherwise runs it
 * uncached while letting subclasses react to the result. execute calls cleanCache, then isInCache;
 * on a hit it passes fetchFromCache's value to the listener and then calls updateCache. On a miss,
 * or after purgeCache when fetchFromCache throws InvalidCacheException, the request goes through a
 * NoCacheStrategy wrapped in a FetchInterceptor. The interceptor reports to the caller's listener
 * first and then to the fetchSuccess or fetchError hook, both of which are no-ops here.
 */
package com.dralanor.coffeeshop.arabica.strategies;

import android.content.Context;

import com.dralanor.coffeeshop.arabica.FetchListener;
import com.dralanor.coffeeshop.arabica.requests.Request;

public abstract class BaseCacheStrategy<T> implements RequestStrategy<T> {

    protected abstract boolean isInCache(Request<T> request);

    protected abstract T fetchFromCache(Request<T> request) throws InvalidCacheException;

    protected abstract void cleanCache(Request<T> request);

    protected abstract void purgeCache(Request<T> request);

    private class FetchInterceptor implements FetchListener<T> {
        private final Request<T> originalRequest;
        private final FetchListener<T> originalListener;

        public FetchInterceptor(FetchListener<T> originalListener, Request<T> originalRequest) {
            this.originalListener = originalListener;
            this.originalRequest = originalRequest;
        }

        @Override
        public void fetchSuccess(T response) {
            originalListener.fetchSuccess(response);
            // The hook runs after the caller's listener, so in TimedCacheStrategy the response is
            // delivered before it is written to disk.
            BaseCacheStrategy.this.fetchSuccess(response, originalRequest);
        }

        @Override
        public void fetchError(int code) {
            originalListener.fetchError(code);
            BaseCacheStrategy.this.fetchError(code, originalRequest);
        }
    }

    @Override
    public void execute(Context ctx, Request<T> request, FetchListener<T> listener) {
        // Expired entries are removed first, so only a fresh one is served.
        cleanCache(request);
        if (isInCache(request)) {
            try {
                listener.fetchSuccess(fetchFromCache(request));
                updateCache(request);
                return;
            } catch (InvalidCacheException e) {
                // An unreadable entry is removed and the request runs as if nothing was cached.
                purgeCache(request);
            }
        }
        new NoCacheStrategy<T>().execute(ctx, request, new FetchInterceptor(listener, request));
    }

    protected void fetchSuccess(T response, Request<T> request) {
    }

    protected void fetchError(int responseCode, Request<T> request) {
    }

    protected void updateCache(Request<T> request) {
    }
}
