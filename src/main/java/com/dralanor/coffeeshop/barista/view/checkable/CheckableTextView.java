/*
 * A TextView with a checked state that changes its drawable state and, when both texts are given,
 * its shown text to match. Every state change goes through setChecked, which refreshes the
 * drawable state and then tells the listener unless told to stay silent. Refreshing the drawable
 * state also reapplies getText(), which picks the checked or unchecked text. When duplicate parent
 * state is enabled, a Checkable parent's state counts as checked too.
 */
package com.dralanor.coffeeshop.barista.view.checkable;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import com.dralanor.coffeeshop.R;

public class CheckableTextView extends TextView implements Checkable {

  public interface OnCheckedChangeListener {
    void onCheckedChanged(CheckableTextView view, boolean isChecked);
  }

  /**
   * Texts shown for each state; getText() uses them only when both are non-null.
   */
  private CharSequence textChecked;
  private CharSequence textUnchecked;

  private OnCheckedChangeListener listener = null;

  /**
   * Set while the listener runs, so a listener that calls setChecked again does not get a nested
   * callback.
   */
  private boolean notifyingListeners = false;
  private boolean checked;

  public CheckableTextView(Context context) {
    super(context);
    init(context, null);
  }

  public CheckableTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public CheckableTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context, attrs);
  }

  private void init(Context context, AttributeSet attrs) {
    if (attrs != null) {
      TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CheckableTextView);

      textChecked = typedArray.getText(R.styleable.CheckableTextView_textChecked);
      textUnchecked = typedArray.getText(R.styleable.CheckableTextView_textUnchecked);
      typedArray.recycle();
      // Shows the unchecked text at first, since the view starts unchecked.
      if (textUnchecked != null) {
        setText(textUnchecked);
      }
    }
  }

  @Override
  public void setClickable(boolean clickable) {
    super.setClickable(clickable);
    if (clickable) {
      // Each call with true sets a new click listener that toggles the state and replaces any
      // earlier one; passing false leaves the current listener as it was.
      setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          toggle();
        }
      });
    }
  }

  @Override
  protected int[] onCreateDrawableState(int extraSpace) {
    // One extra slot is asked for so mergeDrawableStates has room for state_checked.
    final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
    if (isChecked()) {
      mergeDrawableStates(drawableState, new int[] { android.R.attr.state_checked });
    }

    // Refresh the displayed text so it follows the checked state
    setText(getText());

    return drawableState;
  }

  @Override
  public CharSequence getText() {
    // Falls back to the plain text when either state text is missing, e.g. only textUnchecked set
    // from XML.
    if (textChecked == null || textUnchecked == null) {
      return super.getText();
    }
    return isChecked() ? textChecked : textUnchecked;
  }

  @Override
  public void setChecked(boolean checked) {
    setChecked(checked, false);
  }

  public void setChecked(boolean checked, boolean silent) {
    this.checked = checked;
    // Refreshing triggers onCreateDrawableState, which both adds state_checked and reapplies the
    // text for the new state.
    refreshDrawableState();

    // The silent flag lets callers change the state without a callback; the listener is told of
    // every non-silent call, even when the state did not change.
    if (!notifyingListeners && !silent) {
      notifyingListeners = true;
      if (listener != null) {
        listener.onCheckedChanged(this, checked);
      }
      notifyingListeners = false;
    }
  }

  @Override
  public boolean isChecked() {
    // The parent counts only when duplicate parent state is enabled and the parent is Checkable;
    // e.g. an unchecked view inside a checked Checkable parent reports true.
    return checked || (isDuplicateParentStateEnabled() && parentIsChecked());
  }

  private boolean parentIsChecked() {
    return getParent() != null && getParent() instanceof Checkable ? ((Checkable) getParent()).isChecked() : false;
  }

  @Override
  public void toggle() {
    // Flips only this view's own flag, so a checked state that comes from the parent is not turned
    // off by toggling.
    this.setChecked(!checked);
  }

  /**
   * Register a callback to be invoked when the checked state of this view changes.
   *
   * @param listener
   *          the callback to call on checked state change
   */
  public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
    // Pass null to stop callbacks; setChecked checks for null before calling.
    this.listener = listener;
  }

  public CharSequence getTextChecked() {
    return textChecked;
  }

  public void setTextChecked(CharSequence textChecked) {
    this.textChecked = textChecked;
  }

  public CharSequence getTextUnchecked() {
    return textUnchecked;
  }

  public void setTextUnchecked(CharSequence textUnchecked) {
    this.textUnchecked = textUnchecked;
  }
}
