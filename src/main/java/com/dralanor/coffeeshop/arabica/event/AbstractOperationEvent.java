/*
 * Base for operation result events: a success flag, an optional error and a one-shot consumed
 * marker.
 */
package com.dralanor.coffeeshop.arabica.event;

import com.dralanor.coffeeshop.arabica.operation.OperationError;

public abstract class AbstractOperationEvent {
    private boolean consumed = false;
    private boolean success;
    private OperationError error;

    public AbstractOperationEvent(boolean success) {
        this.success = success;
    }

    /**
     * An error always means failure, so success is forced to false.
     */
    public AbstractOperationEvent(OperationError error) {
        this.success = false;
        this.error = error;
    }

    public boolean isSuccess() {
        return success;
    }

    public OperationError getError() {
        return error;
    }

    /**
     * Returns the previous state and marks the event consumed: the first call gives false, every
     * later call gives true, so only the first handler acts on it.
     */
    public boolean consumed() {
        boolean wasConsumed = consumed;
        consumed = true;
        return wasConsumed;
    }
}
