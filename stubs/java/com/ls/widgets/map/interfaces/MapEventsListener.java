// Stand-in for the offline map widget's zoom listener (com.ls.widgets.map), which cannot be had here.
package com.ls.widgets.map.interfaces;

public interface MapEventsListener {
    void onPreZoomIn();

    void onPostZoomIn();

    void onPreZoomOut();

    void onPostZoomOut();
}
