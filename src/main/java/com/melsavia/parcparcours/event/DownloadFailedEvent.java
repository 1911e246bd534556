/*
 * Bus event that reports a failed download, carrying the park code and the exception that caused
 * it.
 */
package com.melsavia.parcparcours.event;

public class DownloadFailedEvent {
    private final String parkCode;
    private final Exception exception;

    public DownloadFailedEvent(String parkCode, Exception exception) {
        this.parkCode = parkCode;
        this.exception = exception;
    }

    public String getParkCode() {
        return parkCode;
    }

    public Exception getException() {
        return exception;
    }
}
