// Stand-in for the offline map widget's settings (com.ls.widgets.map), which cannot be had here.
package com.ls.widgets.map.config;

public class MapConfig {
    private final GraphicsConfig graphicsConfig = new GraphicsConfig();

    public GraphicsConfig getGraphicsConfig() {
        return graphicsConfig;
    }
}
