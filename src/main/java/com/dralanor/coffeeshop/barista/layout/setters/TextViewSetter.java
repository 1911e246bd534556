/*
 * TypefaceSetter for TextView: getClazz reports TextView.class, and setTypeface hands the typeface
 * straight to the given view's setTypeface.
 */
package com.dralanor.coffeeshop.barista.layout.setters;

import android.graphics.Typeface;
import android.widget.TextView;

import com.dralanor.coffeeshop.barista.layout.TypefaceSetter;

public class TextViewSetter implements TypefaceSetter<TextView> {

  @Override
  public Class<TextView> getClazz() {
    return TextView.class;
  }

  @Override
  public void setTypeface(final TextView textView, final Typeface typeface) {
    textView.setTypeface(typeface);
  }

}
