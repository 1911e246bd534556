/*
 * Contract for views that can be given a Typeface directly.
 */
package com.dralanor.coffeeshop.barista.layout.setters;

import android.graphics.Typeface;

public interface CustomFontAttributable {
  void setTypeface(final Typeface typeface);
}
