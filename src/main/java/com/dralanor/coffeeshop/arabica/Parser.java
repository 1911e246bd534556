/*
 * Turns a raw input string into a value of type T.
 */
package com.dralanor.coffeeshop.arabica;

public interface Parser<T> {
    public T parse(String input);
}
