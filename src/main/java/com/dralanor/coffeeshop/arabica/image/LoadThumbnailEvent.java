/*
 * Result of loading a thumbnail: either the image location and bitmap, or an operation error.
 */
package com.dralanor.coffeeshop.arabica.image;

import android.graphics.Bitmap;
import android.net.Uri;

import com.dralanor.coffeeshop.arabica.operation.OperationError;

public class LoadThumbnailEvent {
    private Uri imageUri;
    private Bitmap thumbnail;
    private OperationError operationError;

    public LoadThumbnailEvent(Uri imageUri, Bitmap thumbnail) {
        this.imageUri = imageUri;
        this.thumbnail = thumbnail;
    }

    /**
     * The error form leaves imageUri and thumbnail null.
     */
    public LoadThumbnailEvent(OperationError operationError) {
        this.operationError = operationError;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public OperationError getOperationError() {
        return operationError;
    }

    /**
     * Success is judged only by the absence of an error, so the Uri/Bitmap form counts as success
     * even if the bitmap is null.
     */
    public boolean isSuccess() {
        return operationError == null;
    }

}
