package com.dralanor.coffeeshop.crema.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;
import android.widget.ViewSwitcher;

import com.androidquery.AbstractAQuery;

import java.util.HashMap;
import java.util.Map;

/**
 * Adds a per-root view cache to id lookups, plus chained helpers that mostly do nothing when the
 * selected view has the wrong type.
 */
public abstract class AbstractDralanorQuery<T extends AbstractAQuery<T>> extends AbstractAQuery<T> {

    /**
     * The cache is stored as a tag on the root view, so it lives as long as that root and is
     * shared by every query built on it.
     */
    private static class ViewHolder {

        private Map<Integer, View> cache = new HashMap<Integer, View>();

        public void addView(int id, View view) {
            cache.put(id, view);
        }

        public View getView(int id) {
            return cache.get(id);
        }

    }

    /**
     * The cache is used only when this is non-null. Queries built from an Activity or Context
     * alone never cache.
     */
    private View root;

    /**
     * The tag key under which the root keeps its ViewHolder.
     */
    private static int TAG_VIEW_HOLDER = 1090453520;

    public AbstractDralanorQuery(Activity act) {
        super(act);
        this.root = null;
    }

    public AbstractDralanorQuery(View root) {
        super(root);
        this.root = root;
    }

    public AbstractDralanorQuery(Activity act, View root) {
        super(act, root);
        this.root = root;
    }

    public AbstractDralanorQuery(Context context) {
        super(context);
        this.root = null;
    }

    @Override
    public T recycle(View root) {
        // Setting root after super.recycle makes later id lookups use the new root's cache, not
        // the previous one.
        super.recycle(root);
        this.root = root;
        return self();
    }

    /**
     * Cache hits skip the parent lookup entirely. A miss stores whatever the lookup found,
     * including null, and a null entry reads back as a miss, so views that are not found are
     * searched again each time.
     */
    @Override
    public T id(int id) {
        View inCache = getFromCache(id);
        if (inCache != null) {
            this.view = inCache;
        } else {
            super.id(id);
            addToCache(id);
        }
        return self();
    }

    private View getFromCache(int id) {
        ViewHolder viewHolder = getViewHolder();
        return viewHolder != null ? viewHolder.getView(id) : null;
    }

    private void addToCache(int id) {
        ViewHolder viewHolder = getViewHolder();
        if (viewHolder != null) {
            viewHolder.addView(id, this.view);
        }
    }

    /**
     * Creates the holder on first use, so the first id call on a root attaches the tag. Returns
     * null without a root.
     */
    private ViewHolder getViewHolder() {
        ViewHolder viewHolder = null;
        if (this.root != null) {
            viewHolder = (ViewHolder) root.getTag(TAG_VIEW_HOLDER);
            if (viewHolder == null) {
                viewHolder = new ViewHolder();
                this.root.setTag(TAG_VIEW_HOLDER, viewHolder);
            }
        }
        return viewHolder;
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    /**
     * Sets a checked change listener on the selected view if it is a CompoundButton.
     * 
     * @param listener
     *            listener to set to the view.
     * 
     * @return self
     */
    public T checked(CompoundButton.OnCheckedChangeListener listener) {
        // Any view that is not a CompoundButton is left unchanged, and null counts as not a
        // CompoundButton.
        if (this.view instanceof CompoundButton) {
            CompoundButton compoundButton = (CompoundButton) getView();
            compoundButton.setOnCheckedChangeListener(listener);
        }

        return self();
    }

    /**
	 * Set the view as pressed.
	 * 
	 * @param pressed
	 *            : Whether the view is pressed
	 */
    public T pressed(boolean pressed) {
        // No null check: calling this with no view selected throws NullPointerException.
        this.view.setPressed(pressed);
        return self();
    }

    /**
	 * Sets a touch listener on the selected view.
	 * 
	 * @param listener
	 *            callback interface
	 */
    public T touched(View.OnTouchListener listener) {
        // No null check, as in pressed.
        this.view.setOnTouchListener(listener);
        return self();
    }

    /**
	 * Set the text color of all the text in the view
	 * 
	 * @param color
	 *            : int color
	 */
    @Override
    public T textColor(int color) {
        // Overridden so that a view that is not a TextView is skipped instead of being cast.
        if (this.view instanceof TextView) {
            TextView tv = (TextView) getView();
            tv.setTextColor(color);
        }
        return self();
    }

    /**
	 * Shows toast with SHORT length.
	 * 
	 * @param message
	 *            : message to show
	 */
    public T toastShort(String message) {
        // Without a context nothing is shown, and the chain goes on.
        if (getContext() != null) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }

        return self();
    }

    /**
	 * Shows toast with LONG length.
	 * 
	 * @param message
	 *            : message to show
	 */
    public T toastLong(String message) {
        if (getContext() != null) {
            Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
        }

        return self();
    }

    public T background(Drawable background) {
        if (this.view != null) {
            view.setBackgroundDrawable(background);
        }
        return self();

    }

    /**
	 * Get the selected view as a VideoView
	 */
    public VideoView getVideoView() {
        // These getters cast directly, so a view of another type throws ClassCastException.
        return (VideoView) getView();
    }

    /**
	 * Get the selected view as a ViewStub
	 */
    public ViewStub getViewStub() {
        return (ViewStub) getView();
    }

    /**
	 * Get the selected view as a LinearLayout
	 */
    public LinearLayout getLinearLayout() {
        return (LinearLayout) getView();
    }

    /**
	 * Add a view as a child of the selected view. WARNING: The selected view must be an instance of ViewGroup.
	 */
    public T child(View child) {
        // Does nothing when the selected view is not a ViewGroup or when child is null.
        if (getView() instanceof ViewGroup && child != null) {
            ((ViewGroup) getView()).addView(child);
        }
        return self();
    }

    /**
	 * Get the selected view as a ViewGroup
	 */
    public ViewGroup getViewGroup() {
        return (ViewGroup) getView();
    }

    /**
	 * Get the selected view as a FrameLayout
	 */
    public FrameLayout getFrameLayout() {
        return (FrameLayout) getView();
    }

    /**
	 * Get the selected view as a ViewSwitcher
	 */
    public ViewSwitcher getViewSwitcher() {
        return (ViewSwitcher) getView();
    }

    /**
	 * Get the selected view as a TabHost
	 */
    public TabHost getTabHost() {
        return (TabHost) getView();
    }

    /**
	 * Sets the selected view text to the plural string for the given quantity.
	 * 
	 * @param pluralResourceId
	 *            The plural resource id
	 * @param quantity
	 *            The quantity to set
	 */
    public T plural(int pluralResourceId, int quantity) {
        if (view instanceof TextView) {
            // Requires a context whenever the selected view is a TextView.
            String label = getContext().getResources().getQuantityString(pluralResourceId, quantity);
            ((TextView) view).setText(label);
        }
        return self();
    }

    /**
	 * Sets the selected view text to the plural string for the given quantity.
	 * 
	 * @param pluralResourceId
	 *            The plural resource id
	 * @param quantity
	 *            The quantity to set
	 * @param values
	 *            The format arguments that will be placed in the string
	 */
    public T plural(int pluralResourceId, int quantity, Object... values) {
        if (view instanceof TextView) {
            String label = getContext().getResources().getQuantityString(pluralResourceId, quantity, values);
            ((TextView) view).setText(label);
        }
        return self();
    }

    /**
	 * Set the visibility of the selected view
	 * 
	 * @param visibility
	 *            The visibility to use (View.GONE, View.VISIBLE, View.INVISIBLE)
	 */
    public T visibility(int visibility) {
        if (this.view != null) {
            this.view.setVisibility(visibility);
        }
        return self();
    }

    /**
	 * Set the selected view text to upper case
	 */
    public T upperCase() {
        if (this.view instanceof TextView) {
            TextView textView = ((TextView) this.view);
            // A null or empty text becomes "". Upper-casing uses the default locale.
            String upperCase = StringUtil.defaultString(textView.getText().toString()).toUpperCase();
            textView.setText(upperCase);
        }
        return self();
    }

}
