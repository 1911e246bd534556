// Stand-in for the offline map widget's tap event (com.ls.widgets.map), which cannot be had here:
// the objects under the tap, topmost layer first.
package com.ls.widgets.map.events;

import java.util.ArrayList;

public class MapTouchedEvent {
    private final ArrayList<ObjectTouchEvent> touchedObjectIds;

    public MapTouchedEvent(ArrayList<ObjectTouchEvent> touchedObjectIds) {
        this.touchedObjectIds = touchedObjectIds;
    }

    public ArrayList<ObjectTouchEvent> getTouchedObjectIds() {
        return touchedObjectIds;
    }
}
