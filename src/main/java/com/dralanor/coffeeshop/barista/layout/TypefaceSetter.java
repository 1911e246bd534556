/*
 * Contract for applying a Typeface to views of getClazz's class.
 */
package com.dralanor.coffeeshop.barista.layout;

import android.graphics.Typeface;

public interface TypefaceSetter<T> {
    Class<T> getClazz();

    void setTypeface(T view, Typeface typeface);
}
