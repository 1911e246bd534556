package com.dralanor.coffeeshop.arabica.operation;

/**
 * The error carried by a failed operation's event: a code, such as an HTTP status as text, and a
 * message.
 */
public class OperationError {
    private final String code;
    private final String message;

    public OperationError(String code, String message) {
        this.code = code;
        this.message = message;
    }
}
