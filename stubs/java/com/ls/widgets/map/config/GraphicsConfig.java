// Stand-in for the offline map widget's graphics settings (com.ls.widgets.map), which cannot be had
// here.
package com.ls.widgets.map.config;

public class GraphicsConfig {
    private int dotPointerDrawableId;

    public void setDotPointerDrawableId(int dotPointerDrawableId) {
        this.dotPointerDrawableId = dotPointerDrawableId;
    }
}
