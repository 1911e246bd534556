/*
 * A TextView that shrinks its text to fit its width through an AutoSizeTextViewDelegate, while
 * remembering the last size set from outside so restore() can bring it back. The delegate sets
 * sizes through setTextSizeInternal, which raises a flag so the overridden setTextSize calls do
 * not overwrite the remembered size. Outside callers reach the same setters with the flag down, so
 * their sizes are recorded.
 */
package com.dralanor.coffeeshop.barista.view.autosize;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class AutoSizeTextView extends TextView implements AutoSize {
  /**
   * The size restore() returns to, in pixels, taken from getTextSize() after each outside size
   * change.
   */
  private float textSizeInPixels;
  private boolean changingTextSizeFromDelegate = false;

  private final AutoSizeTextViewDelegate autoSizeDelegate;

  public AutoSizeTextView(final Context context) {
    super(context);
    autoSizeDelegate = new AutoSizeTextViewDelegate(this);
    // Records the size the superclass constructor applied as the first size to restore.
    saveTextSize();
  }

  public AutoSizeTextView(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    autoSizeDelegate = new AutoSizeTextViewDelegate(this, attrs);
    saveTextSize();
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public AutoSizeTextView(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);
    autoSizeDelegate = new AutoSizeTextViewDelegate(this, attrs);
    saveTextSize();
  }

  @Override
  protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    final AutoSizeTextViewDelegate.MeasuredDimensions measuredDimensions = autoSizeDelegate.onMeasure(widthMeasureSpec, heightMeasureSpec);
    setMeasuredDimension(measuredDimensions.getWidth(), measuredDimensions.getHeight());
  }

  @Override
  protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
    // Guards against calls made during the superclass constructor, before the delegate exists.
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

  @Override
  public void restore() {
    // Clearing the delegate's resized flag first lets the next measure or text change scale the
    // text again from the restored size.
    autoSizeDelegate.restore();
    // Setting the size here passes through the setTextSize override, which saves it again and
    // leaves the remembered value as it was.
    setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSizeInPixels);
  }

  @Override
  public void setTextSize(final float size) {
    super.setTextSize(size);

    saveTextSize();
  }

  @Override
  public void setTextSize(final int unit, final float size) {
    super.setTextSize(unit, size);

    saveTextSize();
  }

  private void saveTextSize() {
    // do not update textSizeInPixels when changing the textSize
    // from the AutoSizeTextViewDelegate.
    if (!changingTextSizeFromDelegate) {
      // getTextSize() returns pixels, so a call such as setTextSize(14) in scaled units is stored
      // after conversion.
      textSizeInPixels = getTextSize();
    }
  }

  @Override
  public void setTextSizeInternal(final float unscaledTextSizeInPixels) {
    // The flag must be up before the call, because the setTextSize override below runs
    // saveTextSize and would otherwise keep the delegate's fitted size as the one to restore.
    changingTextSizeFromDelegate = true;
    setTextSize(TypedValue.COMPLEX_UNIT_PX, unscaledTextSizeInPixels);
    changingTextSizeFromDelegate = false;
  }
}
