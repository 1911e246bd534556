// Stand-in for the offline map widget's tiles-loaded listener (com.ls.widgets.map), which cannot be
// had here.
package com.ls.widgets.map.interfaces;

public interface OnMapTilesFinishedLoadingListener {
    void onMapTilesFinishedLoading();
}
