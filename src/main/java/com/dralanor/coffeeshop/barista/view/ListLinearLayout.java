package com.dralanor.coffeeshop.barista.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Build;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Checkable;
import android.widget.LinearLayout;

import java.util.Arrays;

/**
 * Vertical LinearLayout that inflates one child per adapter item, with no view recycling, and
 * tracks check states the way a ListView does.
 */
public class ListLinearLayout extends LinearLayout {
  private Adapter adapter;
  private ListLinearLayoutDataSetObserver observer;

  public static final int NO_POSITION = -1;
  public static final int INVALID_POSITION = -1;

  public static final int CHOICE_MODE_NONE = 0;
  public static final int CHOICE_MODE_SINGLE = 1;
  public static final int CHOICE_MODE_MULTIPLE = 2;

  private int choiceMode = CHOICE_MODE_NONE;

  private SparseBooleanArray checkStates;

  private ListLinearLayoutOnItemClickListener onItemClickListener;

  public ListLinearLayout(final Context context) {
    super(context);
    init();
  }

  public ListLinearLayout(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public ListLinearLayout(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  /**
   * Rebuilds all children now. After this, any data change in the adapter rebuilds them again
   * through the observer.
   */
  public void setAdapter(final Adapter adapter) {
    if (this.adapter != null) {
      this.adapter.unregisterDataSetObserver(observer);
    }
    this.adapter = adapter;
    adapter.registerDataSetObserver(observer);

    removeAllViews();
    addViews();
  }

  public void setChoiceMode(final int choiceMode) {
    this.choiceMode = choiceMode;

    // The array is created once, on first leaving NONE, and is kept across mode changes, so
    // existing checks survive a switch.
    if (choiceMode != CHOICE_MODE_NONE && checkStates == null) {
      checkStates = new SparseBooleanArray();
    }
  }

  public void setOnItemClickListener(final ListLinearLayoutOnItemClickListener onItemClickListener) {
    this.onItemClickListener = onItemClickListener;
  }

  private void init() {
    observer = new ListLinearLayoutDataSetObserver();
    setOrientation(VERTICAL);
  }

  public class ListLinearLayoutDataSetObserver extends DataSetObserver {

    @Override
    public void onChanged() {
      super.onChanged();
      resetViews();
    }

    @Override
    public void onInvalidated() {
      super.onInvalidated();
      resetViews();
    }

    private void resetViews() {
      removeAllViews();
      addViews();
    }
  }

  public interface ListLinearLayoutOnItemClickListener {
    public void onItemClick(final int position);
  }

  public void addViews() {
    removeAllViews();
    // The weight sum equals the item count and each child has weight 1, so any spare height is
    // shared equally.
    setWeightSum(adapter.getCount());

    LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    layoutParams.weight = 1;

    for (int i = 0; i < adapter.getCount(); i++) {

      // position is captured per child for the check state. The listener instead receives
      // indexOfChild at click time.
      final int position = i;
      View childView = adapter.getView(i, null, this);
      addView(childView, layoutParams);
      childView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (choiceMode != CHOICE_MODE_NONE) {
            if (choiceMode == CHOICE_MODE_MULTIPLE) {
              boolean oldValue = checkStates.get(position, false);
              // Multiple mode toggles the clicked item.
              checkStates.put(position, oldValue ? false : true);
            } else {
              boolean oldValue = checkStates.get(position, false);
              // Single mode: clicking the already checked item keeps it checked. Clicking any
              // other item replaces the selection.
              if (!oldValue) {
                checkStates.clear();
                checkStates.put(position, true);
              }
            }
            updateCheckStates();
            requestLayout();
          }

          if (onItemClickListener != null) {
            onItemClickListener.onItemClick(indexOfChild(v));
          }
        }
      });
    }

    updateCheckStates();
    requestLayout();
  }

  private void updateCheckStates() {
    if (choiceMode != CHOICE_MODE_NONE && checkStates != null) {
      for (int i = 0; i < getChildCount(); i++) {
        final View child = getChildAt(i);

        // Checkable children get setChecked. Other children use the activated state, but only when
        // the app targets Honeycomb or later.
        if (child instanceof Checkable) {
          ((Checkable) child).setChecked(checkStates.get(i));
        } else if (getContext().getApplicationInfo().targetSdkVersion >= android.os.Build.VERSION_CODES.HONEYCOMB) {
          child.setActivated(checkStates.get(i));
        }
      }
    }
  }

  /**
   * Sets the checked state of the specified position. This is only valid if the choice mode has been set to {@link #CHOICE_MODE_SINGLE} or {@link #CHOICE_MODE_MULTIPLE}.
   * 
   * @param position
   *          The item whose checked state is to be checked
   * @param value
   *          The new checked state for the item
   */
  public void setItemChecked(int position, boolean value) {
    if (choiceMode != CHOICE_MODE_NONE) {
      if (choiceMode == CHOICE_MODE_MULTIPLE) {
        checkStates.put(position, value);
      } else {
        // Single mode: passing false clears the whole selection, even when a different item was
        // checked.
        checkStates.clear();
        if (value) {
          checkStates.put(position, true);
        }
      }

      updateCheckStates();
      requestLayout();
    }
  }

  /**
   * Returns whether item at <code>position</code> is checked. Always false if the choice mode is {@link #CHOICE_MODE_NONE}.
   * 
   * @param position
   *          the item whose checked state is to be checked
   * @return true if the item is checked, false otherwise
   */
  public boolean isItemChecked(int position) {
    boolean result = false;

    if (choiceMode != CHOICE_MODE_NONE && checkStates != null) {
      result = checkStates.get(position);
    }

    return result;
  }

  /**
   * Returns the checked position in {@link #CHOICE_MODE_SINGLE} choice mode.
   * 
   * @return The checked position, or -1 if there is none or the choice mode is not {@link #CHOICE_MODE_SINGLE}.
   */
  public int getCheckedItemPosition() {
    int checkedPosition = INVALID_POSITION;

    // Returns a position only when exactly one key is stored. Keys stored with false still count
    // toward the size.
    if (choiceMode == CHOICE_MODE_SINGLE && checkStates != null && checkStates.size() == 1) {
      checkedPosition = checkStates.keyAt(0);
    }

    return checkedPosition;
  }

  /**
   * Return null if choice mode is {@link #CHOICE_MODE_NONE}. Otherwise, return the current check states.
   * 
   * @return A SparseBooleanArray which will return true for each call to get(int position) where position is an checked position in this ListLinearLayout.
   */
  public SparseBooleanArray getCheckedItemPositions() {
    // Returns the live array, not a copy. Changing it does not refresh the children.
    return choiceMode != CHOICE_MODE_NONE ? checkStates : null;
  }

  /**
   * Replaces the checked states of all items. Ignored if the choice mode is {@link #CHOICE_MODE_NONE}.
   * 
   * @param checkedItemPositions
   *          The new item checked state for each item.
   */
  public void setCheckedItemPositions(final SparseBooleanArray checkedItemPositions) {
    if (choiceMode != CHOICE_MODE_NONE) {
      // Keeps the caller's array by reference. Passing null makes updateCheckStates skip every
      // child.
      checkStates = checkedItemPositions;
      updateCheckStates();
    }
  }

  /**
   * Returns the set of checked items ids.
   * 
   * @return the set of checked items ids.
   */
  public long[] getCheckItemIds() {
    // Only keys stored as true yield an id.
    if (choiceMode != CHOICE_MODE_NONE && checkStates != null && adapter != null) {
      final SparseBooleanArray states = checkStates;
      final int count = states.size();
      final long[] ids = new long[count];
      int checkedCount = 0;

      for (int i = 0; i < count; i++) {
        if (states.valueAt(i)) {
          ids[checkedCount++] = adapter.getItemId(states.keyAt(i));
        }
      }

      return Arrays.copyOf(ids, checkedCount);
    } else {
      return new long[0];
    }
  }

  /**
   * Clear any choices previously set
   */
  public void clearChoices() {
    if (checkStates != null) {
      checkStates.clear();
    }
    updateCheckStates();
  }

}
