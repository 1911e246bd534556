/*
 * ImageView whose unconstrained side follows a width:height ratio, taken from styled attributes or
 * setters and 1:1 by default. After the normal measure, a width not fixed EXACTLY is derived from
 * the measured height; otherwise a non-exact height is derived from the width. When both are
 * exact, the measured size stands. FIT_XY stretches the image to fill the result.
 */
package com.dralanor.coffeeshop.barista.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dralanor.coffeeshop.R;

public class ImageViewWithRatio extends ImageView {
  private float widthRatio;
  private float heightRatio;

  public ImageViewWithRatio(final Context context) {
    super(context);
    widthRatio = 1;
    heightRatio = 1;
  }

  public ImageViewWithRatio(final Context context, final AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ImageViewWithRatio(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);
    
    TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ImageViewWithRatio);
    
    widthRatio = a.getFloat(R.styleable.ImageViewWithRatio_ratio_width, 1);
    heightRatio = a.getFloat(R.styleable.ImageViewWithRatio_ratio_height, 1);
    a.recycle();
    
    setScaleType(ScaleType.FIT_XY);
    setAdjustViewBounds(true);
  }

  /**
   * New ratios are used only at the next measure pass.
   */
  public void setWidthRatio(final float widthRatio) {
    this.widthRatio = widthRatio;
  }

  public void setHeightRatio(final float heightRatio) {
    this.heightRatio = heightRatio;
  }

  @Override
  protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    int specModeWidth = MeasureSpec.getMode(widthMeasureSpec);
    int specModeHeight = MeasureSpec.getMode(heightMeasureSpec);

    int overridenMeasuredWidth = getMeasuredWidth();
    int overridenMeasuredHeight = getMeasuredHeight();

    // Example: ratio 16:9, exact width 320 and a wrapped height give 320 * (9 / 16) = 180; the
    // cast drops any fraction.
    if (specModeWidth != MeasureSpec.EXACTLY) {
      overridenMeasuredWidth = (int) (overridenMeasuredHeight * (widthRatio / heightRatio));
    } else if (specModeHeight != MeasureSpec.EXACTLY) {
      overridenMeasuredHeight = (int) (overridenMeasuredWidth * (heightRatio / widthRatio));
    }

    setMeasuredDimension(overridenMeasuredWidth, overridenMeasuredHeight);

  }
}
