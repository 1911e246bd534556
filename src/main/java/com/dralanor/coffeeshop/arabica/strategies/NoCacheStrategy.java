/*
 * Runs the request within the execute call, with no caching. Its result goes to the listener's
 * fetchSuccess; a RequestException becomes a code for fetchError. BaseCacheStrategy falls back to
 * it on a cache miss.
 */
package com.dralanor.coffeeshop.arabica.strategies;

import android.content.Context;

import com.dralanor.coffeeshop.arabica.FetchListener;
import com.dralanor.coffeeshop.arabica.requests.Request;
import com.dralanor.coffeeshop.arabica.requests.RequestException;

public class NoCacheStrategy<T> implements RequestStrategy<T> {

    @Override
    public void execute(Context ctx, Request<T> request, FetchListener<T> listener) {
        try {
            listener.fetchSuccess(request.execute(ctx));
        } catch (RequestException e) {
            // The HTTP status code when the failure has a status, else -1.
            listener.fetchError(e.getStatus() != null ? e.getStatus().getCode() : -1);
        }
    }
}
