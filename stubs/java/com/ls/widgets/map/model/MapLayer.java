// Stand-in for the offline map widget's layer (com.ls.widgets.map), which cannot be had here: the
// map objects drawn by one widget, in the order they were added.
package com.ls.widgets.map.model;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapLayer {
    private final View owner;
    private final List<MapObject> objects = new ArrayList<MapObject>();

    public MapLayer(View owner) {
        this.owner = owner;
    }

    public void addMapObject(MapObject object) {
        objects.add(object);
        owner.invalidate();
    }

    public MapObject getMapObject(Object id) {
        for (MapObject object : objects) {
            if (object.getId().equals(id)) {
                return object;
            }
        }
        return null;
    }

    public List<MapObject> getMapObjects() {
        return objects;
    }

    public void invalidateDrawable(Drawable drawable) {
        owner.invalidate();
    }
}
