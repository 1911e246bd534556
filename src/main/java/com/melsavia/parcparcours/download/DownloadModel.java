/*
 * Holds the download state and percentage for one park, moving between NOT_DOWNLOADED, DOWNLOADING
 * and DOWNLOADED through its setters. Each state change resets progress to 0 or 100. The static
 * helpers build and refresh the park-code map that DownloadManager and the list adapter share.
 */
package com.melsavia.parcparcours.download;

import com.melsavia.parcparcours.model.Park;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadModel {
    private DownloadState downloadState;
    private int progress;
    private Park park;
    private boolean ignoreUpdate = false;

    /**
     * The starting state follows park.isDownloaded(), with progress at 100 for a downloaded park
     * and 0 otherwise.
     */
    public DownloadModel(Park park) {
        this.park = park;
        if (park.isDownloaded()) {
            downloadState = DownloadState.DOWNLOADED;
            progress = 100;
        } else {
            downloadState = DownloadState.NOT_DOWNLOADED;
            progress = 0;
        }
    }

    public void setDownloadStarted() {
        downloadState = DownloadState.DOWNLOADING;
        progress = 0;
    }

    /**
     * Stores the value as given, with no clamping to a range.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setDownloadCompleted() {
        downloadState = DownloadState.DOWNLOADED;
        progress = 100;
    }

    public void setDeleted() {
        downloadState = DownloadState.NOT_DOWNLOADED;
        progress = 0;
    }

    /**
     * Once set, the flag is never cleared by any code in this class.
     */
    public void setIgnoreUpdate() {
        this.ignoreUpdate = true;
    }

    public boolean isIgnoreUpdate() {
        return ignoreUpdate;
    }

    /**
     * A failed download returns the model to NOT_DOWNLOADED with 0 progress, the same as a deleted
     * park.
     */
    public void setDownloadFailed() {
        setDeleted();
    }

    public DownloadState getDownloadState() {
        return downloadState;
    }

    /**
     * If two parks share a code, the later one replaces the earlier one.
     */
    public static Map<String, DownloadModel> buildMap(List<Park> parks) {
        Map<String, DownloadModel> map = new HashMap<>();
        for (Park park : parks) {
            map.put(park.getParkCode(), new DownloadModel(park));
        }
        return map;
    }

    /**
     * Only the Park reference changes; state and progress stay as they were.
     */
    public static void updateMap(Map<String, DownloadModel> downloadModels, List<Park> parks) {
        for (Park park : parks) {
            if (downloadModels.containsKey(park.getParkCode())) {
                downloadModels.get(park.getParkCode()).setPark(park);
            }
        }
    }

    public Park getPark() {
        return park;
    }

    public int getProgress() {
        return progress;
    }

    public void setPark(Park park) {
        this.park = park;
    }
}
