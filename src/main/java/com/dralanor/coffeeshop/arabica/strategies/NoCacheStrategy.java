package com.dralanor.coffeeshop.arabica.strategies;

import android.content.Context;

import com.dralanor.coffeeshop.arabica.FetchListener;
import com.dralanor.coffeeshop.arabica.requests.Request;

/**
 * Strategy variant that keeps no cached copy of responses.
 */
public class NoCacheStrategy<T> implements RequestStrategy<T> {

    @Override
    public void execute(Context ctx, Request<T> request, FetchListener<T> listener) {
    }
}
