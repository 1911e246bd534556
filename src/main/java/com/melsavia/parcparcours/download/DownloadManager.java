/*
 * Tracks the download state of every park in a map of DownloadModel keyed by park code, starts
 * downloads through DownloadService, and updates those models from Otto bus events. initialize
 * must run before any event arrives or getDownloadModels is read, because the map stays null until
 * then. The @Subscribe methods only receive events once this object is registered on the bus.
 */
package com.melsavia.parcparcours.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.melsavia.parcparcours.event.DownloadFailedEvent;
import com.melsavia.parcparcours.event.DownloadSuccessfulEvent;
import com.melsavia.parcparcours.event.ProgressUpdateEvent;
import com.melsavia.parcparcours.model.Park;
import com.melsavia.parcparcours.model.ParkRepository;
import com.melsavia.parcparcours.service.DownloadService;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class DownloadManager {

    private final Context context;
    private final ParkRepository parkRepository;

    /**
     * Null until the first initialize call; after that, later calls keep the same map instance.
     */
    private Map<String, DownloadModel> downloadModels;

    public DownloadManager(Context context, ParkRepository parkRepository) {
        this.context = context;
        this.parkRepository = parkRepository;
    }

    /**
     * The first call builds one model per park. Later calls only swap in the new Park objects for
     * codes already present, so the state and progress of each model survive a refresh. Parks
     * whose code is not yet in the map are not added.
     */
    public void initialize(List<Park> parks) {
        if (downloadModels == null) {
            downloadModels = DownloadModel.buildMap(parks);
        } else {
            DownloadModel.updateMap(downloadModels, parks);
        }
    }

    /**
     * Only starts the service and leaves the model untouched. The list adapter marks the model
     * DOWNLOADING before it calls this method. The zip URL is sent both as the intent data and as
     * an extra.
     */
    public void startDownload(Park park) {
        Intent i = new Intent(context, DownloadService.class);
        i.setData(Uri.parse(park.getZipUrl()));
        i.putExtra(DownloadService.EXTRA_URL_PATH, park.getZipUrl());
        i.putExtra(DownloadService.EXTRA_PARK_CODE, park.getParkCode());
        i.putExtra(DownloadService.EXTRA_PARK_VERSION, park.getVersion());
        context.startService(i);
    }

    /**
     * Events are matched to models by park code.
     */
    @Subscribe
    public void onProgressUpdate(ProgressUpdateEvent event) {
        getModel(event.getParkCode()).setProgress(event.getProgress());
    }

    @Subscribe
    public void onDownloadSuccessful(DownloadSuccessfulEvent event) {
        getModel(event.getParkCode()).setDownloadCompleted();
    }

    @Subscribe
    public void onDownloadFailed(DownloadFailedEvent event) {
        getModel(event.getParkCode()).setDownloadFailed();
    }

    private DownloadModel getModel(String parkCode) {
        return getDownloadModels().get(parkCode);
    }

    public Map<String, DownloadModel> getDownloadModels() {
        return downloadModels;
    }

    /**
     * Returns true as soon as any model is DOWNLOADING, and false while the map is still
     * uninitialized.
     */
    public boolean isDownloading() {
        boolean isDownloading = false;
        if (downloadModels != null) {
            for (DownloadModel model : downloadModels.values()) {
                if (model.getDownloadState() == DownloadState.DOWNLOADING) {
                    isDownloading = true;
                    break;
                }
            }
        }
        return isDownloading;
    }

    /**
     * Skips the repository cleanup while any download is in flight.
     */
    public void cleanFailedDownloads() throws IOException {
        if (!isDownloading()) {
            parkRepository.cleanFailedDownloads();
        }
    }
}
