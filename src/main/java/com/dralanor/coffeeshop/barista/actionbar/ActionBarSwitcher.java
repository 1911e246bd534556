/*
 * Shows one action bar view at a time: switchTo calls onDetach on the previous view, replaces all
 * children with the new one, animates to it and remembers it for the next switch.
 */
package com.dralanor.coffeeshop.barista.actionbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewAnimator;

public class ActionBarSwitcher extends ViewAnimator {

    private ActionBarView currentActionBarView = null;

    public ActionBarSwitcher(Context context) {
        super(context);
    }

    public ActionBarSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void switchTo(ActionBarView view) {
        if (currentActionBarView != null) {
            currentActionBarView.onDetach();
        }
        removeAllViews();
        addView(view);
        showNext();
        currentActionBarView = view;
    }
}
