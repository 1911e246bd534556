/*
 * Operation subtype for work whose perform returns its result directly.
 */
package com.dralanor.coffeeshop.arabica.operation;

import android.content.Context;

public abstract class SyncOperation<T> extends Operation<T> {
    public SyncOperation(Context context) {
        super(context);
    }
}
