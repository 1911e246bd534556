/*
 * Loads a thumbnail for an image Uri and wraps the outcome in a LoadThumbnailEvent. When
 * PictureHelper reports the Uri as external, the image first goes through imageStore.storeImage
 * and the Uri it returns replaces the original. The thumbnail is then read from that local Uri. An
 * IOException from either step becomes an error event with code "-1" instead of propagating.
 */
package com.dralanor.coffeeshop.arabica.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.dralanor.coffeeshop.arabica.operation.OperationError;
import com.dralanor.coffeeshop.arabica.operation.SyncOperation;
import com.dralanor.coffeeshop.crema.picture.ImageStore;
import com.dralanor.coffeeshop.crema.picture.PictureHelper;

import java.io.IOException;

public class LoadThumbnailOperation extends SyncOperation<LoadThumbnailEvent> {

    private static final String LOGTAG = "LoadThumbnailOperation";

    private final Context context;
    private final ImageStore imageStore;
    private final Uri imageUri;

    public LoadThumbnailOperation(Context context, ImageStore imageStore, Uri imageUri) {
        super(context);
        this.context = context;
        this.imageStore = imageStore;
        this.imageUri = imageUri;
    }

    @Override
    public LoadThumbnailEvent perform() throws InterruptedException {
        try {
            Uri localUri = imageUri;
            // Storing comes first so the thumbnail is read from the stored copy rather than the
            // external source.
            if (PictureHelper.isExternal(imageUri)) {
                localUri = imageStore.storeImage(imageUri);
                Log.i(LOGTAG, "Image at " + imageUri.toString() + " is now at " + localUri.toString());
            }
            Log.i(LOGTAG, "Updating thumbnail with image at location = " + localUri);
            Bitmap thumbnail = PictureHelper.getThumbnail(context, localUri);
            // The event carries the local Uri, not the Uri passed to the constructor, so consumers
            // get the stored location.
            return new LoadThumbnailEvent(localUri, thumbnail);
        } catch (IOException e) {
            e.printStackTrace();
            String errorMessage = "An error occured when loading the thumbnail: " + e.getMessage();
            Log.e(LOGTAG, errorMessage, e);
            // Code "-1" is a fixed literal here, unlike the named codes in
            // ManageImageUriOperation.
            return new LoadThumbnailEvent(new OperationError("-1", errorMessage));
        }
    }
}
