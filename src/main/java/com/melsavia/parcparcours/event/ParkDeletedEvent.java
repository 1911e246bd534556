/*
 * Bus event posted after a park's files are deleted, carrying its DownloadModel.
 */
package com.melsavia.parcparcours.event;

import com.melsavia.parcparcours.download.DownloadModel;

public class ParkDeletedEvent {
    private final DownloadModel model;

    public ParkDeletedEvent(DownloadModel model) {
        this.model = model;
    }

    public DownloadModel getModel() {
        return model;
    }
}
