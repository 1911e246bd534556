/*
 * A FrameLayout that inflates a layout holding one ImageView and recolors that image to match the
 * view's state. The constructor reads four tint colors, the image source and an optional square
 * size from the TintedStateButton styled attributes. drawableStateChanged applies a SRC_ATOP color
 * filter, checking disabled first, then pressed, then selected, and otherwise the default tint.
 * setTint changes the default tint and refreshes the state so the new color shows at once.
 */
package com.dralanor.coffeeshop.barista.view.tinted;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dralanor.coffeeshop.R;

public class TintedStateButton extends FrameLayout {

    private ImageView assets;

    private int pressedTint;
    private int selectedTint;
    private int disabledTint;
    private int tint;

    public TintedStateButton(Context context) {
        this(context, null, 0);
    }

    public TintedStateButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TintedStateButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(getContext()).inflate(R.layout.barista_tinter_state_button, this, true);
        assets = (ImageView) findViewById(R.id.tinted_button_image);
        // Any tint attribute that is not given reads as color 0, which is fully transparent.
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TintedStateButton, 0, 0);

        try {
            pressedTint = array.getColor(R.styleable.TintedStateButton_image_pressed_tint, 0);
            selectedTint = array.getColor(R.styleable.TintedStateButton_image_selected_tint, 0);
            disabledTint = array.getColor(R.styleable.TintedStateButton_image_disabled_tint, 0);
            tint = array.getColor(R.styleable.TintedStateButton_image_tint, 0);
            assets.setImageDrawable(array.getDrawable(R.styleable.TintedStateButton_image_src));

            // -1 marks "no size given"; when a size is given it sets both width and height, so the
            // image is square.
            int imageSize = array.getDimensionPixelSize(R.styleable.TintedStateButton_image_size, -1);
            if (imageSize != -1) {
                ViewGroup.LayoutParams imageParameters = assets.getLayoutParams();
                imageParameters.height = imageSize;
                imageParameters.width = imageSize;

                assets.setLayoutParams(imageParameters);
            }
        } finally {
            // Recycling in finally returns the TypedArray even if reading an attribute throws.
            array.recycle();
        }

    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Disabled is checked first, so a view that is disabled and pressed shows the disabled
        // tint.
        if (!contains(getDrawableState(), android.R.attr.state_enabled)) {
            assets.setColorFilter(disabledTint, PorterDuff.Mode.SRC_ATOP);
        } else if (contains(getDrawableState(), android.R.attr.state_pressed)) {
            assets.setColorFilter(pressedTint, PorterDuff.Mode.SRC_ATOP);
        } else if (contains(getDrawableState(), android.R.attr.state_selected)) {
            assets.setColorFilter(selectedTint, PorterDuff.Mode.SRC_ATOP);
        } else {
            assets.setColorFilter(tint, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * A linear scan of the state array; returns false for an empty array.
     */
    public static boolean contains(int[] stateSet, int state) {
        for (int value : stateSet) {
            if (value == state) {
                return true;
            }
        }
        return false;
    }

    public void setImageResource(int resource) {
        assets.setImageResource(resource);
    }

    public void setTint(int color) {
        // The argument is a color resource id, not an ARGB value, because it is resolved through
        // Resources.getColor.
        tint = getContext().getResources().getColor(color);
        // Triggers drawableStateChanged, which reapplies the filter using the new tint.
        refreshDrawableState();
    }

    public void setImageDrawable(Drawable drawable) {
        assets.setImageDrawable(drawable);
    }

    public ImageView getAssets() {
        return assets;
    }
}
