package com.dralanor.coffeeshop.barista.util;

import android.content.res.Resources;
import android.util.TypedValue;

public class Utils {
  /**
   * Converts a size in density-independent pixels to the matching pixel size.
   */
  public static int getDensityPixels(final Resources resources, final float size) {
    // The result is truncated, not rounded. For example, 10dp at density 1.5 gives 15px, and 0.5dp
    // at density 1.0 gives 0.
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, resources.getDisplayMetrics());
  }
}
