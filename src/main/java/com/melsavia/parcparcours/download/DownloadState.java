/*
 * The three states a park's download can be in.
 */
package com.melsavia.parcparcours.download;

public enum DownloadState {
    DOWNLOADED, DOWNLOADING, NOT_DOWNLOADED
}
