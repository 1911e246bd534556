// Stand-in for the offline map widget's touch listener (com.ls.widgets.map), which cannot be had here.
package com.ls.widgets.map.interfaces;

import com.ls.widgets.map.MapWidget;
import com.ls.widgets.map.events.MapTouchedEvent;

public interface OnMapTouchListener {
    void onTouch(MapWidget v, MapTouchedEvent event);
}
