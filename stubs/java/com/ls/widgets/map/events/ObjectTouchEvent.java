// Stand-in for the offline map widget's touched-object entry (com.ls.widgets.map), which cannot be
// had here.
package com.ls.widgets.map.events;

public class ObjectTouchEvent {
    private final Object objectId;

    public ObjectTouchEvent(Object objectId) {
        this.objectId = objectId;
    }

    public Object getObjectId() {
        return objectId;
    }
}
