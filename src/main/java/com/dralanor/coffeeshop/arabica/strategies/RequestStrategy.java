/*
 * Contract for running a request and reporting its outcome to a FetchListener, cached or not.
 */
package com.dralanor.coffeeshop.arabica.strategies;

import android.content.Context;

import com.dralanor.coffeeshop.arabica.FetchListener;
import com.dralanor.coffeeshop.arabica.requests.Request;

public interface RequestStrategy<T> {
    public void execute(Context ctx, Request<T> request, FetchListener<T> listener);
}
