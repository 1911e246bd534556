/*
 * An identified operation that yields a result from a Context or throws RequestException.
 */
package com.dralanor.coffeeshop.arabica.requests;

import android.content.Context;

public interface Request<T> {
    public String getUniqueId();

    public T execute(Context context) throws RequestException;
}
