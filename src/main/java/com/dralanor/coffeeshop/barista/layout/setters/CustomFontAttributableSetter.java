/*
 * Adapts CustomFontAttributable objects to TypefaceSetter: getClazz reports
 * CustomFontAttributable.class, and setTypeface hands the typeface straight to the object's own
 * setTypeface.
 */
package com.dralanor.coffeeshop.barista.layout.setters;

import android.graphics.Typeface;

import com.dralanor.coffeeshop.barista.layout.TypefaceSetter;

public class CustomFontAttributableSetter implements TypefaceSetter<CustomFontAttributable> {

  @Override
  public Class<CustomFontAttributable> getClazz() {
    return CustomFontAttributable.class;
  }

  @Override
  public void setTypeface(final CustomFontAttributable view, final Typeface typeface) {
    view.setTypeface(typeface);
  }

}
