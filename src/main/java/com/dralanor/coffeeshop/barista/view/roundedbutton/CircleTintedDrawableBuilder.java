/*
 * Builds a circle with an icon on top as a two-layer LayerDrawable. The bottom layer is an oval
 * drawn in circleColor, either as an outline or filled. The top layer is the icon, tinted by
 * TintedDrawableBuilder and centered on a canvas whose side is the circumference. The setters only
 * record values, and build creates new drawables on each call. A null stroke width or icon padding
 * falls back to a density-based default from Utils.getDensityPixels.
 */
package com.dralanor.coffeeshop.barista.view.roundedbutton;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

import com.dralanor.coffeeshop.barista.util.Utils;

public class CircleTintedDrawableBuilder {

    private final Resources resources;
    private final int iconDrawableResource;
    /**
     * Defaults used when a caller leaves the color or fill unset: a green outline and a white
     * icon.
     */
    private int circleColor = Color.GREEN;
    private boolean circleIsFilled = false;
    private int iconTintColor = Color.WHITE;

    public CircleTintedDrawableBuilder(Resources resources, int iconDrawableResource) {
        this.resources = resources;
        this.iconDrawableResource = iconDrawableResource;
    }

    public CircleTintedDrawableBuilder setCircleColor(int circleColor) {
        this.circleColor = circleColor;
        return this;
    }

    public CircleTintedDrawableBuilder setCircleIsFilled(boolean circleIsFilled) {
        this.circleIsFilled = circleIsFilled;
        return this;
    }

    public CircleTintedDrawableBuilder setIconTintColor(int iconTintColor) {
        this.iconTintColor = iconTintColor;
        return this;
    }

    /**
     * Left null unless set; the icon then keeps its own bitmap size.
     */
    private Integer circumference;
    private Integer stokeWidth;

    private Integer iconPadding;

    public CircleTintedDrawableBuilder setCircleCircumference(Integer circumference) {
        this.circumference = circumference;
        return this;
    }

    public CircleTintedDrawableBuilder setStokeWidth(Integer stokeWidth) {
        this.stokeWidth = stokeWidth;
        return this;
    }

    public CircleTintedDrawableBuilder setIconPadding(Integer iconPadding) {
        this.iconPadding = iconPadding;
        return this;
    }

    public LayerDrawable build() {
        return getImageLayer();
    }

    private LayerDrawable getImageLayer() {
        // Android centers a stroke on the shape's edge, so half of it would spill outside the
        // bounds; insetting the oval by the rounded-up half keeps it visible, e.g. stroke 3 gives
        // ceil(1.5) = 2.
        int shapeLayerPaddings = (int) Math.ceil(getStrokeWidth() / 2f);

        // Circumference is used as both width and height, and TintedDrawableBuilder only enlarges,
        // so the icon canvas is at least that square.
        Drawable imageDrawable = new TintedDrawableBuilder(resources)
                .setDrawableResource(iconDrawableResource)
                .setIconTintColor(iconTintColor)
                .setWidth(circumference)
                .setHeight(circumference)
                .build();
        // FILL_AND_STROKE paints the interior and also draws the outline at the stroke width, so
        // filled and outlined circles have the same outer edge.
        ShapeDrawable imageShape = getShapeDrawable(circleIsFilled ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);

        // Layer order sets drawing order: the oval at index 0 is drawn first, beneath the icon.
        LayerDrawable imageDefaultLayer = new LayerDrawable(new Drawable[]{
                imageShape,
                imageDrawable
        });
        // Only the oval layer is inset; the icon layer keeps the full bounds.
        imageDefaultLayer.setLayerInset(0, shapeLayerPaddings, shapeLayerPaddings, shapeLayerPaddings, shapeLayerPaddings);

        return imageDefaultLayer;
    }

    private ShapeDrawable getShapeDrawable(Paint.Style style) {
        int shapePadding = getIconPadding();
        int strokeWidth = getStrokeWidth();
        ShapeDrawable shapeDrawable = new ShapeDrawable(new OvalShape());
        shapeDrawable.getPaint().setColor(circleColor);
        // In LayerDrawable's default nested padding, a layer's padding insets the layers after it,
        // so this sets the gap between the circle's edge and the icon.
        shapeDrawable.setPadding(shapePadding, shapePadding, shapePadding, shapePadding);
        shapeDrawable.getPaint().setStyle(style);
        shapeDrawable.getPaint().setStrokeWidth(strokeWidth);
        return shapeDrawable;
    }

    private int getStrokeWidth() {
        // Default stroke when none was set: Utils.getDensityPixels(resources, 1).
        return stokeWidth == null ? Utils.getDensityPixels(resources, 1) : stokeWidth;
    }

    private int getIconPadding() {
        // Default padding when none was set: Utils.getDensityPixels(resources, 2).
        return iconPadding == null ? Utils.getDensityPixels(resources, 2) : iconPadding;
    }
}
