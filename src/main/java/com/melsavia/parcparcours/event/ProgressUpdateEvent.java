/*
 * Bus event that carries a park code and its current download progress.
 */
package com.melsavia.parcparcours.event;

public class ProgressUpdateEvent {
    private final String parkCode;
    private final int progress;

    public ProgressUpdateEvent(String parkCode, int progress) {
        this.parkCode = parkCode;
        this.progress = progress;
    }

    public String getParkCode() {
        return parkCode;
    }

    public int getProgress() {
        return progress;
    }
}
