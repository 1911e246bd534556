/*
 * A button that resizes its text to fit its width by handing measure, text and size events to an
 * AutoSizeTextViewDelegate. Button does not implement AutoSize, so the delegate sets the size on
 * it directly and nothing here remembers a size to go back to.
 */
package com.dralanor.coffeeshop.barista.view.autosize;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class AutoSizeButton extends Button {

  private final AutoSizeTextViewDelegate autoSizeDelegate;

  public AutoSizeButton(final Context context) {
    super(context);
    autoSizeDelegate = new AutoSizeTextViewDelegate(this);
  }

  public AutoSizeButton(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    autoSizeDelegate = new AutoSizeTextViewDelegate(this, attrs);
  }

  @Override
  protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    // The delegate may rescale the text, then reports the width from the parent's measure spec and
    // keeps the height the superclass just measured.
    final AutoSizeTextViewDelegate.MeasuredDimensions measuredDimensions = autoSizeDelegate.onMeasure(widthMeasureSpec, heightMeasureSpec);
    setMeasuredDimension(measuredDimensions.getWidth(), measuredDimensions.getHeight());
  }

  @Override
  protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
    // The superclass constructor can set text before the delegate field is assigned, so the field
    // may still be null here.
    if (autoSizeDelegate != null) {
      autoSizeDelegate.onTextChanged(text, start, before, after);
    }
  }

  @Override
  protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
    if (autoSizeDelegate != null) {
      autoSizeDelegate.onSizeChanged(w, h, oldw, oldh);
    }
  }
}
