package com.dralanor.coffeeshop.barista.view.autosize;

public interface AutoSize {
  // Sets the text size without keeping it as the size to restore
  void setTextSizeInternal(float unscaledTextSizeInPixels);

  /**
   * Puts the kept text size back and lets auto-sizing run again.
   */
  void restore();
}
