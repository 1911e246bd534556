/*
 * Keeps private copies of images. storeImage copies the bytes behind a content or file uri into
 * the cache directory and returns a file uri for the copy, unless a cache file already has the
 * uri's last path segment as its name, in which case the uri is returned as is. Before a copy, a
 * directory over the size limit is cleared through purgeOlderFiles, which deletes files whose
 * name-encoded creation time is older than a given age.
 */
package com.dralanor.coffeeshop.crema.picture;

import android.app.Application;
import android.content.Context;
import android.net.Uri;

import com.google.common.collect.Lists;
import com.google.common.io.ByteStreams;
import com.google.common.io.Files;
import com.google.common.primitives.Longs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.commons.io.FileUtils;

/**
 * Copies images into an app-private cache directory, named "app_imagecache/imagestore" by
 * Context.getDir, under names made of their creation time and a random UUID.
 */
public class ImageStore
{
    private final static int    CACHE_EXPIRATION = 1000 * 60 * 5; // 1000 ms *
                                                                  // 60s * 5min
    private final static int    CACHE_MAX_SIZE   = 20 * 1024 * 1024;        // 20Mb

    private final File          cacheDir;
    private final Application   context;

    private int                 cacheExpiration  = CACHE_EXPIRATION;
    /**
     * Limit in bytes, compared against the total size of the cache directory before each new copy.
     */
    private int                 cacheMaxSize     = CACHE_MAX_SIZE;

    public ImageStore(Application context)
    {
        this.context = context;
        cacheDir = new File(context.getDir("imagecache", Context.MODE_PRIVATE), "imagestore"); //$NON-NLS-1$
    }

    public ImageStore(Application context, int cacheExpiration, int cacheMaxSize)
    {
        this(context);
        this.cacheExpiration = cacheExpiration;
        this.cacheMaxSize = cacheMaxSize;
    }

    public Uri storeImage(Uri uri) throws IOException
    {
        checkDirs();

        Uri returnValue = uri;
        // A uri that already names a cache file, such as one returned by an earlier call, is not
        // copied again.
        if (!imageExists(uri))
        {

            if (isCacheSizeBusted())
            {
                // With an age of 0, any timestamp-named file created before this moment counts as
                // expired.
                purgeOlderFiles(0L);
            }

            // "<creation time>.<random UUID>": getCreationDate reads the time before the dot.
            String filename = new Date().getTime() + "." + UUID.randomUUID();
            File imageFile = new File(cacheDir, filename);
            // Both streams are closed even when the copy throws; the IOException then reaches the
            // caller.
            try (InputStream input = getInputStream(context, uri); FileOutputStream output = new FileOutputStream(imageFile))
            {
                ByteStreams.copy(input, output);
            }
            returnValue = Uri.fromFile(imageFile);
        }

        return returnValue;
    }

    public boolean imageExists(Uri uri)
    {
        String fileName = uri.getLastPathSegment();
        File file = new File(cacheDir, fileName);

        return file.exists();
    }

    private boolean isCacheSizeBusted()
    {
        long size = FileUtils.sizeOfDirectory(cacheDir);
        return size > cacheMaxSize;
    }

    private List<File> listFiles()
    {
        checkDirs();
        return Lists.newArrayList(cacheDir.listFiles());
    }

    public void purgeOlderFiles(long expiration)
    {
        List<File> files = listFiles();
        Long createdAt;

        for (File file : files)
        {
            createdAt = getCreationDate(file);
            // Files whose name before the extension isn't a number get a null date and are never
            // deleted here.
            if (createdAt != null && isExpired(createdAt, expiration))
            {
                file.delete();
            }
        }
    }

    private static InputStream getInputStream(Context context, Uri uri) throws FileNotFoundException
    {
        return (uri.getScheme() != null && uri.getScheme().equals("content")) ? context.getContentResolver().openInputStream(uri) : new FileInputStream(uri.getPath());
    }

    private boolean isExpired(Long creationDate, long expiration)
    {
        long now = new Date().getTime();
        // Example: with now at 1,000,000 and expiration 300,000, files created before 700,000 are
        // expired.
        return creationDate < now - expiration;
    }

    private Long getCreationDate(File file)
    {
        // A stored name such as "123456789.<uuid>" yields "123456789", since the UUID contains no
        // dot.
        String timeStampString = Files.getNameWithoutExtension(file.getAbsolutePath());
        return Longs.tryParse(timeStampString);
    }

    private void checkDirs()
    {
        // The result of mkdirs is ignored; this runs before every store and listing, so a deleted
        // directory is recreated.
        cacheDir.mkdirs();
    }
}
