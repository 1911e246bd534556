// Stand-in for the offline map widget's map object (com.ls.widgets.map), which cannot be had here:
// a drawable placed at a map point, its pivot (in drawable pixels) on that point.
package com.ls.widgets.map.model;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class MapObject {
    private final Object id;
    private final Drawable drawable;
    private final Point position;
    private final Point pivot;
    private final boolean touchable;
    private final boolean scalable;

    public MapObject(Object id, Drawable drawable, Point position, Point pivot, boolean touchable, boolean scalable) {
        this.id = id;
        this.drawable = drawable;
        this.position = position;
        this.pivot = pivot;
        this.touchable = touchable;
        this.scalable = scalable;
    }

    public Object getId() {
        return id;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public boolean isTouchable() {
        return touchable;
    }

    /**
     * Screen bounds at the given map scale, before the widget's scroll. A scalable object grows
     * with the map; the others keep their own size.
     */
    public Rect getBounds(float scale) {
        float size = scalable ? scale : 1f;
        int left = Math.round(position.x * scale - pivot.x * size);
        int top = Math.round(position.y * scale - pivot.y * size);
        return new Rect(left, top, left + Math.round(drawable.getIntrinsicWidth() * size),
                top + Math.round(drawable.getIntrinsicHeight() * size));
    }
}
