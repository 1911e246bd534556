/*
 * Bus event that reports a finished download, carrying the park code and the version that was
 * fetched.
 */
package com.melsavia.parcparcours.event;

public class DownloadSuccessfulEvent {
    private final String parkCode;
    private final String parkVersion;

    public DownloadSuccessfulEvent(String parkCode, String parkVersion) {
        this.parkCode = parkCode;
        this.parkVersion = parkVersion;
    }

    public String getParkCode() {
        return parkCode;
    }

    public String getParkVersion() {
        return parkVersion;
    }
}
