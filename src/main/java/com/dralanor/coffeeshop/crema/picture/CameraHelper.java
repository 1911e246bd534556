/*
 * Prepares intents for taking or choosing a picture, and later works out which uri the result
 * refers to. Both factory methods first reserve a file uri in the public pictures directory
 * through PictureHelper, then wrap the launch intent and that uri in a MediaPickerData. The caller
 * starts the intent, and when the result arrives it passes the returned data intent together with
 * the same MediaPickerData to getImageUriFromData. Camera results are read from the reserved uri,
 * and other results from the returned intent.
 */
package com.dralanor.coffeeshop.crema.picture;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;

import com.dralanor.coffeeshop.crema.util.SerializableUri;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CameraHelper
{
    private static final String LOGTAG = CameraHelper.class.getSimpleName();

    /**
     * Mediapicker data which should be stored, because we need intent it self for {@link android.app.Activity#startActivityForResult} and
     * imageUri for {@link android.app.Activity#onActivityResult}
     */
    public static class MediaPickerData implements Serializable
    {
        /**
         * Transient, so a deserialized instance has a null intent and keeps only the image uri,
         * which is what the result handler needs.
         */
        private transient Intent intent;
        private SerializableUri imageUri;

        public MediaPickerData(final Intent intent, final Uri imageUri)
        {
            this.intent = intent;
            this.imageUri = new SerializableUri(imageUri);
        }

        public Intent getIntent()
        {
            return intent;
        }

        Uri getImageUri()
        {
            return imageUri.toUri();
        }
    }

    public static MediaPickerData createMediaPickerDataForCamera(Context context) throws MediaNotMountedException
    {
        Uri imageUri = getOutputMediaFileOrThrow(context);

        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT tells the camera app to write the full picture to the reserved file rather
        // than return it in the result.
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        return new MediaPickerData(captureIntent, imageUri);
    }

    public static MediaPickerData createMediaPickerData(Context context, String pickerText) throws MediaNotMountedException
    {
        Uri imageUri = getOutputMediaFileOrThrow(context);

        List<Intent> cameraIntents = new ArrayList<Intent>();
        if (imageUri != null)
        {
            final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            final PackageManager packageManager = context.getPackageManager();
            final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);

            // One explicit intent per installed camera activity, each told to write to the same
            // reserved file, so any of them leaves its picture where getImageUriFromData looks.
            for (final ResolveInfo res : listCam)
            {
                final String packageName = res.activityInfo.packageName;
                final Intent intent = new Intent(captureIntent);
                intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                intent.setPackage(packageName);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                cameraIntents.add(intent);
            }
        }

        final Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT, null);
        galleryIntent.setType("image/*");
        galleryIntent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.name());

        final Intent chooserIntent = Intent.createChooser(galleryIntent, pickerText);
        // The camera intents appear as extra entries in the chooser, next to the gallery picker.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[] {}));

        return new MediaPickerData(chooserIntent, imageUri);
    }

    /**
     * Retourn true si le data est camera.
     * 
     * @param data
     * @return
     */
    public static boolean isCamera(final Intent data)
    {
        // A null result intent counts as a camera result, since a capture with EXTRA_OUTPUT can
        // come back without data.
        boolean isCamera = data == null ||
                MediaStore.ACTION_IMAGE_CAPTURE.equals(data.getAction());
        if (!isCamera)
        {
            isCamera = "inline-data".equals(data.getAction());
        }
        return isCamera;
    }

    public static Uri getImageUriFromData(final Intent data, MediaPickerData mediaPickerData)
    {
        final boolean isCamera = CameraHelper.isCamera(data);
        // For a gallery pick, data is non-null here, because a null data makes isCamera true.
        return !isCamera ? data.getData() : mediaPickerData.getImageUri();
    }

    private static Uri getOutputMediaFileOrThrow(Context context) throws MediaNotMountedException
    {
        // Create a media file name
        final File mediaFile = PictureHelper.getOutputMediaFile(context);
        if (mediaFile == null)
        {
            // PictureHelper returns null when the directory can't be created although storage is
            // mounted; the exception message then reads "state=filesDir is null".
            throw new MediaNotMountedException("filesDir is null");
        }
        return Uri.fromFile(mediaFile);
    }

}
