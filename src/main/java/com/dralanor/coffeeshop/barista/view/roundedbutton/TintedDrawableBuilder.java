/*
 * Recolors a bitmap icon with a single tint color and centers it on a transparent bitmap at least
 * width by height in size. A Drawable set directly takes priority over a resource id, and with
 * neither set build returns null. The source must be a BitmapDrawable, because getTintDrawable
 * casts it to read its bitmap. Each build call draws a new bitmap, so the source drawable is left
 * as it was.
 */
package com.dralanor.coffeeshop.barista.view.roundedbutton;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class TintedDrawableBuilder {

    private final Resources resources;

    /**
     * Zero means "no resource"; build checks it against 0.
     */
    private int drawableResource = 0;
    private Drawable drawable;
    private int iconTintColor = Color.WHITE;
    /**
     * Boxed so that null keeps the source bitmap's own dimension.
     */
    private Integer width, height;

    public TintedDrawableBuilder(Resources resources) {
        this.resources = resources;
    }

    public TintedDrawableBuilder setDrawable(Drawable drawable) {
        this.drawable = drawable;
        return this;
    }

    public TintedDrawableBuilder setDrawableResource(int drawableResource) {
        this.drawableResource = drawableResource;
        return this;
    }

    public TintedDrawableBuilder setIconTintColor(int iconTintColor) {
        this.iconTintColor = iconTintColor;
        return this;
    }

    public TintedDrawableBuilder setWidth(Integer width) {
        this.width = width;
        return this;
    }

    public TintedDrawableBuilder setHeight(Integer height) {
        this.height = height;
        return this;
    }

    public BitmapDrawable build() {
        if (drawable != null) {
            return getTintDrawable(drawable);
        } else if (drawableResource != 0) {
            return getTintDrawable(resources.getDrawable(drawableResource));
        }

        return null;
    }

    private BitmapDrawable getTintDrawable(Drawable drawableToTint) {
        // Get source bitmap
        Bitmap oldBitmap = ((BitmapDrawable) drawableToTint).getBitmap();
        Paint newPaint = new Paint();
        // SRC_ATOP keeps the source alpha and replaces its color, so every visible pixel takes the
        // tint and transparent areas stay transparent.
        newPaint.setColorFilter(new PorterDuffColorFilter(iconTintColor, PorterDuff.Mode.SRC_ATOP));

        int oldWidth = oldBitmap.getWidth();
        int oldHeight = oldBitmap.getHeight();
        // Only enlarges: a 48 px icon with width 64 gives 64, with width 32 it stays 48.
        int newWidth = width != null && width > oldWidth ? width : oldWidth;
        int newHeight = height != null && height > oldHeight ? height : oldHeight;

        // ARGB_8888 bitmaps start fully transparent, so the padding around the icon stays
        // see-through.
        Bitmap newTintedBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newTintedBitmap);
        // Integer division centers the icon: for 48 px in 64 the offset is 8; with an odd
        // difference such as 17, the extra pixel goes to the right or bottom.
        canvas.drawBitmap(oldBitmap, (newWidth - oldWidth) / 2, (newHeight - oldHeight) / 2, newPaint);

        return new BitmapDrawable(resources, newTintedBitmap);
    }
}
