package com.dralanor.coffeeshop.arabica.operation;

import android.content.Context;

/**
 * Unit of work that starts in perform and reports its result by itself when done, so perform
 * returns nothing.
 */
public abstract class AsyncOperation {
    private final Context context;

    public AsyncOperation(Context context) {
        this.context = context;
    }

    protected Context getContext() {
        return context;
    }

    public abstract void perform();
}
