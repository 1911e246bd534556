// Stand-in for the offline map widget's drag listener (com.ls.widgets.map), which cannot be had here.
package com.ls.widgets.map.interfaces;

import com.ls.widgets.map.MapWidget;
import com.ls.widgets.map.events.MapScrolledEvent;

public interface OnMapScrollListener {
    void onScrolledEvent(MapWidget mapWidget, MapScrolledEvent event);
}
