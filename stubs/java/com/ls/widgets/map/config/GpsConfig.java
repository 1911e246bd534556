// Stand-in for the offline map widget's GPS settings (com.ls.widgets.map), which cannot be had here.
// The stand-in reads no calibration, so a map is never calibrated.
package com.ls.widgets.map.config;

public class GpsConfig {
    public boolean isMapCalibrated() {
        return false;
    }
}
