// Stand-in for the offline map widget's drag event (com.ls.widgets.map), which cannot be had here:
// how far the map content moved on screen, in pixels.
package com.ls.widgets.map.events;

public class MapScrolledEvent {
    private final int dx;
    private final int dy;

    public MapScrolledEvent(int dx, int dy) {
        this.dx = dx;
        this.dy = dy;
    }

    public int getDX() {
        return dx;
    }

    public int getDY() {
        return dy;
    }
}
