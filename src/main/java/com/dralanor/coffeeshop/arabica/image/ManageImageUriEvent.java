/*
 * Result of resolving an image Uri: either the usable Uri with camera and cached flags, or an
 * operation error.
 */
package com.dralanor.coffeeshop.arabica.image;

import android.net.Uri;

import com.dralanor.coffeeshop.arabica.operation.OperationError;

public class ManageImageUriEvent {

    private Uri imageUri;
    private boolean newImage;
    private OperationError operationError;
    /**
     * True when the operation stored an external image through ImageStore and imageUri points at
     * that copy.
     */
    private boolean cached;

    public ManageImageUriEvent(Uri imageUri, boolean newImage, boolean cached) {
        this.imageUri = imageUri;
        this.newImage = newImage;
        this.cached = cached;
    }

    public ManageImageUriEvent(OperationError operationError) {
        this.operationError = operationError;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public OperationError getOperationError() {
        return operationError;
    }

    /**
     * Success means only that no error was set; the error form leaves imageUri null and both flags
     * false.
     */
    public boolean isSuccess() {
        return operationError == null;
    }

    public boolean isCached() {
        return cached;
    }

    /**
     * Returns the newImage flag, which ManageImageUriOperation fills from its isFromCamera
     * argument.
     */
    public boolean isFromCamera() {
        return newImage;
    }
}
