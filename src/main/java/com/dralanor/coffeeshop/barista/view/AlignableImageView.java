/*
 * ImageView that can pin its image to an edge or corner of its bounds. setImageAlignement maps a
 * content-mode string to FIT_CENTER, CENTER_CROP or, for edge and corner modes, MATRIX plus an
 * alignment code. Whenever the frame is set and a drawable is present, the image matrix is rebuilt
 * for the new size: it scales the image up until it covers the view, then shifts it so the chosen
 * side lines up.
 */
package com.dralanor.coffeeshop.barista.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AlignableImageView extends ImageView {

  private static final int TOP = 1;
  private static final int LEFT = 2;
  private static final int BOTTOM_RIGHT = 3;
  private static final int BOTTOM = 4;
  private static final int RIGHT = 5;
  private static final int BOTTOM_LEFT = 6;
  private static final int TOP_RIGHT = 7;
  private static final int CENTER = 8;
  private static final int TOP_LEFT = 8;

  /**
   * 0 matches no case in setImageMatrix, so by default the image sits at offset 0,0.
   */
  private int alignment = 0;

  public AlignableImageView(final Context context) {
    super(context);
  }

  public AlignableImageView(final Context context, final AttributeSet attrs) {
    super(context, attrs);
  }

  public AlignableImageView(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * Matching ignores case. A string that matches no mode leaves the scale type and alignment
   * unchanged. topLeft matches no switch case either, so it keeps offset 0,0.
   */
  public void setImageAlignement(final String contentMode) {
    if ("aspectFit".equalsIgnoreCase(contentMode)) {
      setScaleType(ScaleType.FIT_CENTER);
    } else if ("aspectFill".equalsIgnoreCase(contentMode)) {
      setScaleType(ScaleType.CENTER_CROP);
    } else if ("top".equalsIgnoreCase(contentMode)) {
      setScaleType(ScaleType.MATRIX);
      setAlignment(TOP);
    } else if ("left".equalsIgnoreCase(contentMode)) {
      setScaleType(ScaleType.MATRIX);
      setAlignment(LEFT);
    } else if ("bottom".equalsIgnoreCase(contentMode)) {
      setScaleType(ScaleType.MATRIX);
      setAlignment(BOTTOM);
    } else if ("right".equalsIgnoreCase(contentMode)) {
      setScaleType(ScaleType.MATRIX);
      setAlignment(RIGHT);
    } else if ("bottomLeft".equalsIgnoreCase(contentMode)) {
      setScaleType(ScaleType.MATRIX);
      setAlignment(BOTTOM_LEFT);
    } else if ("bottomRight".equalsIgnoreCase(contentMode)) {
      setScaleType(ScaleType.MATRIX);
      setAlignment(BOTTOM_RIGHT);
    } else if ("topRight".equalsIgnoreCase(contentMode)) {
      setScaleType(ScaleType.MATRIX);
      setAlignment(TOP_RIGHT);
    } else if ("topLeft".equalsIgnoreCase(contentMode)) {
      setScaleType(ScaleType.MATRIX);
      setAlignment(TOP_LEFT);
    }
  }

  public void setAlignment(final int alignment) {
    this.alignment = alignment;
  }

  @Override
  protected boolean setFrame(final int l, final int t, final int r, final int b) {
    Drawable drawable = getDrawable();

    if (drawable != null) {
      final int viewWidth = r - l;
      final int viewHeight = b - t;
      final int imageWidth = drawable.getIntrinsicWidth();
      final int imageHeight = drawable.getIntrinsicHeight();

      setImageMatrix(viewWidth, viewHeight, imageWidth, imageHeight);
    }

    return super.setFrame(l, t, r, b);
  }

  private void setImageMatrix(final int viewWidth, final int viewHeight, final int imageWidth, final int imageHeight) {
    Matrix matrix = getImageMatrix();

    float scale = 1;

    // Only scale if smaller
    if (imageHeight < viewHeight || imageWidth < viewWidth) {

      // get the scaling factor of the image
      float scaleX = (float) viewWidth / (float) imageWidth;
      float scaleY = (float) viewHeight / (float) imageHeight;

      // scale by whatever ratio is larger
      scale = Math.max(scaleX, scaleY);
    }

    // An image at least as large as the view in both dimensions keeps scale 1 and may overflow.
    // Example: view 200x100 and image 100x100 give scaleX 2, scaleY 1, scale 2, and a scaled size
    // of 200x200.
    int scaledHeight = (int) (imageHeight * scale);
    int scaledWidth = (int) (imageWidth * scale);

    float xPosition = 0.0f;
    float yPosition = 0.0f;

    // Centring uses half the leftover space and far edges use all of it, so oversized images get
    // negative offsets. Continuing the example, BOTTOM gives x (200-200)*0.5 = 0 and y 100-200 =
    // -100, which shows the lower half.
    switch (alignment) {
    case TOP:
      xPosition = (viewWidth - scaledWidth) * 0.5f;
      break;
    case LEFT:
      yPosition = (viewHeight - scaledHeight) * 0.5f;
      break;
    case RIGHT:
      xPosition = viewWidth - scaledWidth;
      yPosition = (viewHeight - scaledHeight) * 0.5f;
      break;
    case BOTTOM:
      xPosition = (viewWidth - scaledWidth) * 0.5f;
      yPosition = viewHeight - scaledHeight;
      break;
    case TOP_RIGHT:
      xPosition = viewWidth - scaledWidth;
      break;
    case BOTTOM_LEFT:
      yPosition = viewHeight - scaledHeight;
      break;
    case BOTTOM_RIGHT:
      xPosition = viewWidth - scaledWidth;
      yPosition = viewHeight - scaledHeight;
      break;
    }

    if (matrix != null) {
      // setScale replaces the matrix contents before postTranslate adds the offset, so earlier
      // transforms do not pile up.
      matrix.setScale(scale, scale);
      matrix.postTranslate(xPosition, yPosition);

      setImageMatrix(matrix);
    }
  }
}
