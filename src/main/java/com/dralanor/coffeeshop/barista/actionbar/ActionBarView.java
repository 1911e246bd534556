/*
 * Base for action bar views whose content is the layout resource returned by getLayout. Every
 * constructor inflates that layout into the view itself, then wraps the view in a DralanorQuery
 * kept in aq for subclasses. onDetach is a no-op hook that ActionBarSwitcher calls on the outgoing
 * view.
 */
package com.dralanor.coffeeshop.barista.actionbar;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dralanor.coffeeshop.crema.util.DralanorQuery;

public abstract class ActionBarView extends LinearLayout {

    protected DralanorQuery aq;

    public ActionBarView(Context context) {
        super(context);
        loadView();
    }

    public ActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadView();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ActionBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadView();
    }

    private void loadView() {
        inflate(getContext(), getLayout(), this);

        aq = new DralanorQuery(this);
    }

    public void onDetach() {

    }

    public ViewGroup.LayoutParams generateLayoutParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Called from the constructor, before subclass fields are initialized, so it must not depend
     * on them.
     */
    protected abstract int getLayout();

}
