/*
 * Checks an image Uri's content type, moves external images into local storage through ImageStore,
 * and reports the resulting Uri in a ManageImageUriEvent. The order matters: the type check runs
 * first, so a rejected image is never stored. Failures are separated by error code,
 * ERROR_INVALID_CONTENT_TYPE for a rejected type and ERROR_IOEXCEPTION for an I/O failure, so
 * subscribers can react differently. No thumbnail is loaded here despite the log message; only the
 * Uri and flags are returned.
 */
package com.dralanor.coffeeshop.arabica.image;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.dralanor.coffeeshop.arabica.operation.OperationError;
import com.dralanor.coffeeshop.arabica.operation.SyncOperation;
import com.dralanor.coffeeshop.crema.picture.ImageStore;
import com.dralanor.coffeeshop.crema.picture.PictureHelper;

import java.io.IOException;
import java.util.Arrays;

public class ManageImageUriOperation extends SyncOperation<ManageImageUriEvent> {

    private static final String LOGTAG = "ManageImageUriOperation";

    private final Context context;
    private final ImageStore imageStore;
    private final Uri imageUri;
    private final boolean isFromCamera;
    /**
     * An empty array turns the type check off; a non-empty one must contain the exact content
     * type.
     */
    private final String[] acceptedContentTypes;

    public static final String ERROR_INVALID_CONTENT_TYPE = "INVALID_CONTENT_TYPE";
    public static final String ERROR_IOEXCEPTION = "ERROR_IOEXCEPTION";
    /**
     * Shared zero-length array that the four-argument constructor uses to accept every content
     * type.
     */
    private static final String[] ACCEPT_ALL_CONTENT_TYPES = new String[0];

    public ManageImageUriOperation(Context context, ImageStore imageStore, Uri imageUri, boolean isFromCamera) {
        this(context, imageStore, imageUri, isFromCamera, ACCEPT_ALL_CONTENT_TYPES);
    }

    public ManageImageUriOperation(Context context, ImageStore imageStore, Uri imageUri, boolean isFromCamera, String[] acceptedContentTypes) {
        super(context);
        this.context = context;
        this.imageStore = imageStore;
        this.imageUri = imageUri;
        this.isFromCamera = isFromCamera;
        this.acceptedContentTypes = acceptedContentTypes;
    }

    @Override
    public ManageImageUriEvent perform() throws InterruptedException {
        try {
            Uri localUri = imageUri;
            boolean cached = false;

            String contentType = PictureHelper.getContentTypeFromUri(context, imageUri);
            // List.contains uses equals, so the match is exact and case-sensitive. For example,
            // accepted {"image/jpeg"} with a content type of "image/png" gives an
            // INVALID_CONTENT_TYPE event. A null content type is rejected unless the array itself
            // holds null.
            if (acceptedContentTypes.length > 0 && !Arrays.asList(acceptedContentTypes).contains(contentType)) {
                String errorMessage = "Invalid content type: " + contentType;
                Log.e(LOGTAG, errorMessage);
                return new ManageImageUriEvent(new OperationError(ERROR_INVALID_CONTENT_TYPE, errorMessage));
            }

            if (PictureHelper.isExternal(imageUri)) {
                localUri = imageStore.storeImage(imageUri);
                // Marks that the returned Uri points at the stored copy rather than the caller's
                // Uri.
                cached = true;
                Log.i(LOGTAG, "Image at " + imageUri.toString() + " is now at " + localUri.toString());
            }
            Log.i(LOGTAG, "Updating thumbnail with image at location = " + localUri);
            // The caller's camera flag passes through unchanged; cached stays false for
            // non-external Uris.
            return new ManageImageUriEvent(localUri, isFromCamera, cached);
        } catch (IOException e) {
            e.printStackTrace();
            String errorMessage = "An error occured when loading the thumbnail: " + e.getMessage();
            Log.e(LOGTAG, errorMessage, e);
            return new ManageImageUriEvent(new OperationError(ERROR_IOEXCEPTION, errorMessage));
        }
    }
}
