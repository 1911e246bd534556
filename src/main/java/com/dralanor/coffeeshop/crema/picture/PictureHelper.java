/*
 * Static helpers for loading, sizing and inspecting images behind content or file uris.
 * getScaledImage and getCroppedImage decode in two passes. A bounds-only decode picks a
 * power-of-two sample size, then a second decode on a reopened stream reads the reduced bitmap.
 * The EXIF or MediaStore orientation is then applied, along with a final scale or a center crop.
 * Other helpers reserve a new picture file for the camera and read a uri's file name, byte size or
 * MIME type.
 */
package com.dralanor.coffeeshop.crema.picture;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PictureHelper
{

    /**
     * Sizes in pixels of the longest side, passed to getScaledImage as its target.
     */
    public static final int THUMBNAIL_SIZE = 100;
    public static final int LARGE_THUMBNAIL_SIZE = 210;

    private static final int MEDIUM_SIZE = 600;

    private static final String LOGTAG = PictureHelper.class.getSimpleName();

    /**
     * Names the file IMG_<yyyyMMdd_HHmmss>.jpg in a folder named after the package, under the
     * public pictures directory; the file itself is not created. Returns null when the folder
     * can't be made although storage is mounted, and throws with the storage state when storage is
     * not mounted.
     */
    public static File getOutputMediaFile(Context context) throws MediaNotMountedException
    {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), context.getPackageName());

        String state = Environment.getExternalStorageState();

        File mediaFile = null;

        // mkdirs runs only when the folder is missing.
        if (mediaStorageDir.exists() || mediaStorageDir.mkdirs())
        {
            // Create a media file name
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
        }
        else
        {
            if (!state.equals(Environment.MEDIA_MOUNTED))
            {
                throw new MediaNotMountedException(state);
            }
            Log.e(LOGTAG, "Unable to create picture directory");
        }

        return mediaFile;
    }

    /**
     * Fetch an image from its uri and resize it to fit the default thumbnail size.
     *
     * @param context
     * @param uri
     * @return
     */
    public static Bitmap getThumbnail(Context context, Uri uri) throws IOException
    {
        return getScaledImage(context, uri, THUMBNAIL_SIZE);
    }

    /**
     * Fetch an image from its uri and resize it to fit the given size.
     *
     * @param context
     * @param uri
     * @param targetSize
     * @return
     */
    public static Bitmap getThumbnail(Context context, Uri uri, final int targetSize) throws IOException
    {
        return getScaledImage(context, uri, targetSize);
    }

    /**
     * Delegates to getScaledImage; the result is null when the image bounds can't be decoded.
     */
    public static Bitmap getLargeThumbnail(Context context, Uri uri) throws IOException
    {
        return getScaledImage(context, uri, LARGE_THUMBNAIL_SIZE);
    }

    public static Bitmap getMedium(Context context, Uri uri) throws IOException
    {
        return getScaledImage(context, uri, MEDIUM_SIZE);
    }

    /**
     * Returns the last path segment for file or scheme-less uris. For content uris it reads the
     * first row's DATA column and takes that path's last segment. Other schemes, a null cursor or
     * an empty result give null.
     */
    public static String extractFileName(final Context context, final Uri uri)
    {
        String fileName = null;
        String scheme = uri.getScheme();

        if (scheme == null || scheme.equals("file"))
        {
            fileName = uri.getLastPathSegment();
        }
        else if (scheme.equals("content"))
        {
            String[] proj = { MediaStore.Images.Media.DATA };
            Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);

            if (cursor != null && cursor.getCount() != 0)
            {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                String filePath = cursor.getString(column_index);
                fileName = Uri.parse(filePath).getLastPathSegment();
            }

            if (cursor != null)
            {
                cursor.close();
            }
        }

        return fileName;
    }

    /**
     * Rotate and scale a bitmap according to the uri's EXIF data
     *
     * @param context
     * @param uri
     * @param bitmap
     * @return
     * @throws IOException
     */
    public static Bitmap rotateAndScaleBitmap(Context context, final Uri uri, Bitmap bitmap, final int targetSize) throws IOException
    {
        // The rotation goes first in the matrix and the scale second; both are applied in one
        // createBitmap call.
        int rotation = getPictureOrientation(context, uri);

        Matrix matrix = new Matrix();
        int imageWidth = bitmap.getWidth();
        int imageHeight = bitmap.getHeight();
        matrix.postRotate(rotation);

        float scale = 1;
        // Measured on the unrotated bitmap; for rotations of 0, 90, 180 or 270 the longest side is
        // the same after rotating. Example: 1200x800 with target 600 gives scale 0.5, so 600x400
        // before turning.
        int greaterDimension = imageHeight > imageWidth ? imageHeight : imageWidth;

        if (greaterDimension > targetSize)
        {
            scale = ((float) targetSize) / greaterDimension;
        }

        // Smaller images are never enlarged, so the longest side ends up at most targetSize but
        // may be less.
        if (scale < 1)
        {
            matrix.postScale(scale, scale);
        }

        bitmap = Bitmap.createBitmap(bitmap, 0, 0, imageWidth, imageHeight, matrix, true);

        return bitmap;
    }

    /**
     * Rotate a bitmap according to the uri's EXIF data parameters.
     *
     * @param context
     * @param uri
     * @param bitmap
     * @return
     * @throws IOException
     */
    public static Bitmap rotateBitmap(Context context, final Uri uri, Bitmap bitmap) throws IOException
    {
        int rotation = getPictureOrientation(context, uri);
        // With no rotation, the given bitmap is returned unchanged and no copy is made.
        if (rotation != 0)
        {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }

        return bitmap;
    }

    public static InputStream getInputStream(Context context, Uri uri) throws FileNotFoundException
    {
        // Only the content scheme goes through the ContentResolver; any other uri, scheme-less
        // included, is opened as a local file at uri.getPath().
        return (uri.getScheme() != null && uri.getScheme().equals("content")) ? context.getContentResolver().openInputStream(uri) : new FileInputStream(uri.getPath());
    }

    /**
     * Floors the ratio and keeps its highest set bit, giving the largest power of two not above
     * it, with a minimum of 1. Example: 5.7 floors to 5 and gives 4; any ratio below 1 floors to 0
     * and gives 1.
     */
    public static int getPowerOfTwoForSampleRatio(double ratio)
    {
        int k = Integer.highestOneBit((int) Math.floor(ratio));
        if (k == 0)
        {
            return 1;
        }
        else
        {
            return k;
        }
    }

    /**
     * Get a bitmap that has been scaled to fit width AND height.
     *
     * @param context The context in which the image was fetched
     * @param uri The image's URL
     * @param maxWidth
     * @param maxHeight
     * @return
     * @throws IOException
     */
    public static Bitmap getCroppedImage(Context context, Uri uri, int maxWidth, int maxHeight) throws IOException
    {
        // The stream is opened twice because the bounds-only pass consumes it.
        InputStream is = PictureHelper.getInputStream(context, uri);

        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        o.inDither = true;
        o.inPreferredConfig = Bitmap.Config.ARGB_8888;

        /* Decode the bound to find the desirable Sample Size*/
        BitmapFactory.decodeStream(is, null, o);
        is.close();

        Bitmap bitmap = null;

        // Dimensions of -1 mean the bounds pass could not read the image, so null is returned.
        if (o.outWidth != -1 && o.outHeight != -1)
        {
            float widthRatio = (float) o.outWidth / maxWidth;
            float heightRatio = (float) o.outHeight / maxHeight;
            // The smaller ratio keeps the sampled image at least as large as the target in both
            // dimensions, and the floor of 1 prevents upsampling. Example: 4000x3000 into 500x500
            // gives ratios 8 and 6, so 6 and a sample size of 4, decoding about 1000x750.
            double scaleFactorDouble = Math.max(Math.min(widthRatio, heightRatio), 1F);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = PictureHelper.getPowerOfTwoForSampleRatio(scaleFactorDouble);
            options.inDither = true;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            // Now decode the image using the computed sample size
            is = PictureHelper.getInputStream(context, uri);
            bitmap = BitmapFactory.decodeStream(is, null, options);
            is.close();

            // Rotating before the crop makes the crop apply to the upright picture.
            bitmap = PictureHelper.rotateBitmap(context, uri, bitmap);
            bitmap = scaleCenterCrop(bitmap, maxWidth, maxHeight);
        }
        else
        {
            bitmap = null;
        }

        return bitmap;
    }

    /**
     * Scales uniformly by the larger of the two ratios so the source covers the whole target, then
     * centers it; the overflow lands outside the canvas and is clipped. Example: 1000x750 into
     * 500x500 scales by 0.667 to about 667x500 and draws from x=-83.
     */
    public static Bitmap scaleCenterCrop(Bitmap source, int newWidth, int newHeight)
    {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();

        float xScale = (float) newWidth / sourceWidth;
        float yScale = (float) newHeight / sourceHeight;
        float scale = Math.max(xScale, yScale);

        float scaledWidth = scale * sourceWidth;
        float scaledHeight = scale * sourceHeight;
        float left = (newWidth - scaledWidth) / 2;
        float top = (newHeight - scaledHeight) / 2;

        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);

        Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, source.getConfig());
        Canvas canvas = new Canvas(dest);
        canvas.drawBitmap(source, null, targetRect, null);
        return dest;

    }

    public static Bitmap getScaledImage(Context context, Uri uri, int targetSize) throws IOException
    {
        InputStream is = PictureHelper.getInputStream(context, uri);

        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        o.inDither = true;
        o.inPreferredConfig = Bitmap.Config.ARGB_8888;

        /* Decode the bound to find the desirable Sample Size*/
        BitmapFactory.decodeStream(is, null, o);
        is.close();

        Bitmap bitmap = null;

        if (o.outWidth != -1 && o.outHeight != -1)
        {
            int greaterDimension = o.outHeight > o.outWidth ? o.outHeight : o.outWidth;
            double scaleFactorDouble = 1;
            /* Get the scale factor of the longest border */

            if (greaterDimension > targetSize)
            {
                // Integer division truncates, which matches the floor in
                // getPowerOfTwoForSampleRatio. Example: 4000 over 600 gives 6, so a sample size of
                // 4 and a longest side near 1000.
                scaleFactorDouble = greaterDimension / targetSize;
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = PictureHelper.getPowerOfTwoForSampleRatio(scaleFactorDouble);
            options.inDither = true;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            // Now decode the image using the computed sample size
            is = PictureHelper.getInputStream(context, uri);
            bitmap = BitmapFactory.decodeStream(is, null, options);
            is.close();

            // The sample size only brings the image within a factor of two of the target; this
            // call scales the rest of the way and applies rotation.
            bitmap = PictureHelper.rotateAndScaleBitmap(context, uri, bitmap, targetSize);
        }
        else
        {
            bitmap = null;
        }

        return bitmap;
    }

    public static int getPictureOrientation(final Context context, Uri uri) throws IOException
    {
        // EXIF is read from uri.getPath() as a file path. A content uri has no such file, so its
        // orientation comes from the MediaStore column below.
        final File imageFile = new File(uri.getPath());

        int orientation = ExifInterface.ORIENTATION_UNDEFINED;
        // Only non-content uris are read from EXIF; a file with no orientation tag defaults to
        // normal, giving 0.
        if (!"content".equals(uri.getScheme()))
        {
            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        }

        int rotation = 0;
        switch (orientation)
        {
            case ExifInterface.ORIENTATION_NORMAL:
                rotation = 0;
                break;

            case ExifInterface.ORIENTATION_UNDEFINED:
                // Note: if it is not jpg, this might be undefined. We probably
                // need to find another way to fetch the orientation
                // value.
                Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.ORIENTATION }, null, null, null);
                try
                {
                    // With no row or a null cursor, the rotation stays 0. The query uses the uri
                    // as given, so it also runs for a file whose tag is explicitly undefined.
                    if (cursor != null && cursor.moveToFirst())
                    {
                        rotation = cursor.getInt(0);
                    }
                }
                finally
                {
                    if (cursor != null)
                    {
                        cursor.close();
                    }
                }
                break;

            case ExifInterface.ORIENTATION_ROTATE_90:
                rotation = 90;
                break;

            case ExifInterface.ORIENTATION_ROTATE_180:
                rotation = 180;
                break;

            case ExifInterface.ORIENTATION_ROTATE_270:
                rotation = 270;
                break;

            // Flip and transpose orientations are not handled and give 0.
            default:
                break;

        }
        return rotation;
    }

    /**
     * Returns bytes: a file uri's length, which is 0 for a missing file, or a content uri's SIZE
     * column from the first row. Other schemes, a null cursor or no rows give 0.
     */
    public static long getImageSize(Context context, Uri uri) throws IOException
    {
        String scheme = uri.getScheme();

        long size = 0;

        if (scheme == null || scheme.equals("file"))
        {
            final File imageFile = new File(uri.getPath());
            size = imageFile.length();
        }
        else if (scheme.equals("content"))
        {
            String[] proj = { MediaStore.Images.Media.SIZE };
            Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);

            if (cursor != null && cursor.getCount() != 0)
            {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
                cursor.moveToFirst();
                size = cursor.getLong(column_index);
            }

            if (cursor != null)
            {
                cursor.close();
            }
        }
        return size;
    }

    /**
     * Get a media/mime type for a given uri.
     */
    public static String getContentTypeFromUri(Context context, final Uri uri)
    {
        // The resolver's type is tried first and the uri's file extension second; the result is
        // null when neither is known.
        ContentResolver cR = context.getContentResolver();
        String mimeType = cR.getType(uri);
        if (mimeType == null)
        {
            String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            if (extension != null)
            {
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            }
        }

        return mimeType;
    }

    public static boolean isExternal(Uri data)
    {
        // True only for the content scheme; file and scheme-less uris return false.
        return ContentResolver.SCHEME_CONTENT.equals(data.getScheme());
    }
}
