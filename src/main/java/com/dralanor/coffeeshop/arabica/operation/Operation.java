/*
 * Base unit of work that holds a Context; perform computes the result and may throw
 * InterruptedException to signal cancellation.
 */
package com.dralanor.coffeeshop.arabica.operation;

import android.content.Context;

public abstract class Operation<T> {
    private final Context context;

    public Operation(Context context) {
        this.context = context;
    }

    protected Context getContext() {
        return context;
    }

    /**
     * Operator posts the returned value to the event bus as the event itself.
     */
    public abstract T perform() throws InterruptedException;
}
