/*
 * Wraps a Throwable that escaped an operation; Operator posts it to the event bus.
 */
package com.dralanor.coffeeshop.arabica.event;

public class OperationExceptionEvent {
    private final Throwable throwable;

    public OperationExceptionEvent(Throwable throwable) {
        this.throwable = throwable;
    }

    public Throwable getThrowable() {
        return throwable;
    }
}
