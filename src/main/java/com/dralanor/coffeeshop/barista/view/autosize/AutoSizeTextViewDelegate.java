package com.dralanor.coffeeshop.barista.view.autosize;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.dralanor.coffeeshop.R;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Shrinks a text view's text until it fits in maxLines at the view width, or ellipsizes it at
 * minimumTextSize. Once hasBeenResized is set, scaling stops until the text changes or restore()
 * is called.
 */
public class AutoSizeTextViewDelegate {

  private static final int TEXT_SIZE_INCREMENT_STEP = 1;

  private final TextView textView;
  private final Context context;

  private Paint mTestPaint;
  private float defaultTextSize;
  private float minimumTextSize;

  private boolean hasBeenResized = false;
  private int maxLines = 1;

  public AutoSizeTextViewDelegate(final TextView textView, final AttributeSet attrs) {
    this.textView = textView;
    this.context = textView.getContext();

    initialize();

    // Look for the maxLines attribute
    if (attrs != null) {
      final TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AutoSizeTextView, 0, 0);
      try {
        // Falls back to one line when the attribute is not set.
        maxLines = attributes.getInteger(R.styleable.AutoSizeTextView_maxLines, 1);
      }
      catch (final NullPointerException e) {
        maxLines = 1;
      }
      finally {
        // The array is recycled even when reading the attribute throws.
        attributes.recycle();
      }
    }
  }

  public AutoSizeTextViewDelegate(final TextView textView) {
    this(textView, null);
  }

  // For restoring the textview after you blow it up to be large, to
  // detect if new text was posted to the view
  public void restore() {
    hasBeenResized = false;
  }

  public MeasuredDimensions onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
    final int parentWidth = View.MeasureSpec.getSize(widthMeasureSpec);
    // The views run super.onMeasure first, so this height is their own. Only the width is replaced
    // by the full spec size.
    final int height = textView.getMeasuredHeight();

    if (!hasBeenResized) {
      scaleText(textView.getText().toString(), parentWidth);
    }

    return new MeasuredDimensions(parentWidth, height);
  }

  public void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
    // New text has to be scaled again
    hasBeenResized = false;
    // Uses the current view width. Scaling does nothing while that width is still 0.
    scaleText(text.toString(), textView.getWidth());
  }

  public void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
    // Rescales only on a real size change, and only if no earlier pass set hasBeenResized.
    if (w != oldw || h != oldh) {
      scaleText(textView.getText().toString(), w);
    }
  }

  private void initialize() {
    // Ten density-independent pixels, rounded down. For example, a density of 2.625 gives
    // floor(26.25) = 26 px.
    minimumTextSize = FloatMath.floor(10 * context.getResources().getDisplayMetrics().density);
    mTestPaint = new Paint();
    mTestPaint.set(textView.getPaint());
    // Read once, at construction. Later sizes set by callers are not what scaleText resets to.
    defaultTextSize = textView.getTextSize();
  }

  private void scaleText(final String text, final int width) {
    if (!hasBeenResized) {
      // With no width yet or empty text, nothing happens and the flag stays false, so a later call
      // retries.
      if (textView.getWidth() > 0 && !"".equals(text)) {
        // Account for horizontal padding
        final int targetWidth = width - textView.getPaddingLeft() - textView.getPaddingRight();

        // Look for the default text scale
        mTestPaint.setTextSize(defaultTextSize);

        // If the default size has already satisfy the width constraint: reset
        if (mTestPaint.measureText(text) <= targetWidth) {
          setTextSize(defaultTextSize);
          hasBeenResized = true;
        }
        else {
          // Tries sizes 1 px apart, from the minimum up to the current size. For example, a
          // minimum of 26 and a current size of 40 tries 26 to 40, 15 sizes. If every size fits,
          // the flag stays false.
          float incrementedTextSize = 0;

          // If text exists, and the textview's current size is bigger than
          // our minimum text size
          if (textView.getTextSize() > minimumTextSize) {

            // Grow the text size step by step up to the current size
            for (; minimumTextSize + incrementedTextSize <= textView.getTextSize(); incrementedTextSize += TEXT_SIZE_INCREMENT_STEP) {
              // Set the initial value of our test paint
              mTestPaint.setTextSize(minimumTextSize);

              // If the text doesn't fit in maxLines even at the minimum size,
              // ellipsize it
              if (mTestPaint.measureText(text) >= maxLines * targetWidth) {
                // Split the text into lines
                final List<String> linesOfText = createListOfLines(text, targetWidth);

                // Make sure we show the ... when calling ellipsize
                setTextSize(minimumTextSize);
                // Keeps the characters of the first maxLines lines, or of every line when there
                // are fewer.
                final String textToSet = text.substring(0, getCharCountForEllipsis(linesOfText)) + "...";
                textView.setText(textToSet);
                textView.setLines(maxLines);

                // Should be fine to say we've resized - if something
                // has changed, we're covered
                hasBeenResized = true;
                textView.invalidate();
                return;
              }

              // See where we're at
              mTestPaint.setTextSize(minimumTextSize + incrementedTextSize);
              // Lines are split at the size under test, since createListOfLines measures with
              // mTestPaint.
              final List<String> linesOfText = createListOfLines(text, targetWidth);

              // If we're bigger than our target width and have
              // exceeded our maxLines attribute
              if (linesOfText.size() > maxLines) {
                // Even the minimum size exceeds maxLines: bring it back
                // to the minimum size
                if (incrementedTextSize == 0) {
                  setTextSize(minimumTextSize);
                  textView.setText(text.replace(linesOfText.get(maxLines - 1), linesOfText.get(maxLines - 1).substring(0, linesOfText.get(maxLines - 1).length() - 3) + "..."));
                  textView.setLines(maxLines);
                }
                else {
                  // One step back is the last size that still fit in maxLines.
                  setTextSize(minimumTextSize + incrementedTextSize - TEXT_SIZE_INCREMENT_STEP);
                }

                hasBeenResized = true;
                textView.invalidate();
                return;
              }
            }
          }
          else {
            // No point shrinking it past our minimum size
            hasBeenResized = true;
          }
        }
      }
    }
  }

  // Split the text into lines that fit in the target width
  private List<String> createListOfLines(final String text, final int targetWidth) {
    // Splits on spaces only. A word wider than targetWidth still gets a line of its own.
    final StringTokenizer words = new StringTokenizer(text, " ");

    String linein = "";
    String strNext;
    final List<String> linesOfText = new ArrayList<String>();
    boolean firstWord = true;
    final String space = " ";
    while (words.hasMoreTokens()) {

      // Get the next word
      strNext = words.nextToken();

      // If we're on our first word, there shouldn't be a space
      String spaceToUse = space;
      if (firstWord) {
        spaceToUse = "";
      }

      // If the line inc. the next word fits in our container
      if (mTestPaint.measureText(linein + spaceToUse + strNext) < targetWidth) {
        linein += spaceToUse + strNext;
      }
      else {
        // Add the line to the linesOfText array - next word didnt fit
        linesOfText.add(linein);
        // Pick up the remaining word on the next line
        linein = strNext;
      }
      firstWord = false;
    }

    // Only an empty last line is left out, as when the text has no words.
    if (!(linesOfText.size() != 0 && linein.length() == 0)) {
      linesOfText.add(linein);
    }
    return linesOfText;
  }

  private void setTextSize(final float unscaledTextSizeInPixels) {
    // Used to set the text size without saving it in the textSizeInPixels
    // in the AutoSizeTextView
    if (textView instanceof AutoSize) {
      ((AutoSize) textView).setTextSizeInternal(unscaledTextSizeInPixels);
    }
    else {
      // Other text views get the size directly
      textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, unscaledTextSizeInPixels);
    }
  }

  public static class MeasuredDimensions {
    private final int width;
    private final int height;

    public MeasuredDimensions(final int width, final int height) {
      this.width = width;
      this.height = height;
    }

    public int getWidth() {
      return width;
    }

    public int getHeight() {
      return height;
    }
  }

  /**
   * Adds up the lengths of at most maxLines lines and stops when the list runs out. For example,
   * lines of 12 and 9 characters with maxLines 2 give 21.
   */
  private int getCharCountForEllipsis(final List<String> lines) {
    int charCount = 0;
    try {
      for (int i = 0; i < maxLines; i++) {
        charCount += lines.get(i).length();
      }
    }
    catch (final NullPointerException | IndexOutOfBoundsException e) {
      // The list is smaller than the totalLines
    }
    return charCount;
  }
}
