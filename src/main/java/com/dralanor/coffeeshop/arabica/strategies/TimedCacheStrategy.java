/*
 * Caches each response as a Java-serialized file whose last-modified time decides freshness.
 * Entries live at cacheFolder/<request class name>/<request unique id>. A successful uncached
 * fetch writes the response there through the fetchSuccess hook, and a later execute reads it back
 * while it is younger than expirationTimeInSeconds. Expired files are deleted by cleanCache,
 * unreadable ones by purgeCache, and cleanAllRequestCache empties one request class's folder. T
 * must be Serializable for write to store anything.
 */
package com.dralanor.coffeeshop.arabica.strategies;

import com.dralanor.coffeeshop.arabica.requests.Request;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;

public class TimedCacheStrategy<T> extends BaseCacheStrategy<T> {

    private final String cacheFolder;
    private final int expirationTimeInSeconds;

    public TimedCacheStrategy(String cacheFolder, int expirationTimeInSeconds) {
        this.cacheFolder = cacheFolder;
        this.expirationTimeInSeconds = expirationTimeInSeconds;
    }

    protected T read(String filepath) throws InvalidCacheException {
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(filepath));
            return (T) in.readObject();
        } catch (IOException e) {
            e.printStackTrace();
            // A missing or corrupt file and a class that can no longer be loaded both become
            // InvalidCacheException, which execute answers by purging the file.
            throw new InvalidCacheException(e);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            throw new InvalidCacheException(e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    protected void write(String filepath, T object) {
        // Let's make sure the folder exists
        File file = new File(filepath);
        File containerFolder = file.getParentFile();
        if (!containerFolder.exists()) {
            // Creates every missing parent on the first write, e.g. both cacheFolder and the
            // request-class folder.
            containerFolder.mkdirs();
        }

        // Write the object
        try (FileOutputStream fos = new FileOutputStream(filepath); ObjectOutputStream out = new ObjectOutputStream(fos)) {
            out.writeObject(object);
        } catch (IOException e) {
            // A failed write is only logged, so caching failures never reach the listener.
            e.printStackTrace();
        }
    }

    /**
     * For cacheFolder "cache", a request of class a.b.Foo with id "42" maps to cache/a.b.Foo/42.
     */
    protected String getFilepathFromRequest(Request<T> request) {

        // Generate the key for this request object
        String key = request.getUniqueId();
        if (key == null) {
            throw new RuntimeException("Request must implement getUniqueId and not return null");
        }

        return cacheFolder + "/" + getRequestFolder(request.getClass()) + "/" + key;
    }

    @Override
    protected void cleanCache(Request<T> request) {
        File cacheFile = new File(getFilepathFromRequest(request));
        if (cacheFile.exists()) {
            if (isExpired(cacheFile.lastModified())) {
                forceCleanCache(request);
            }
        }
    }

    protected void forceCleanCache(Request<T> request) {
        File cacheFile = new File(getFilepathFromRequest(request));
        cacheFile.delete();
    }

    protected String getRequestFolder(Class<? extends Request> clazz) {
        return clazz.getName();
    }

    public void cleanAllRequestCache(Class<? extends Request> c) {
        File folder = new File(cacheFolder + "/" + getRequestFolder(c));
        // listFiles returns null when the folder does not exist, which leaves nothing to delete;
        // only the folder's direct entries are deleted.
        File[] children = folder.listFiles();

        if (children != null) {
            for (File child : children) {
                child.delete();
            }
        }
    }

    @Override
    protected boolean isInCache(Request<T> request) {
        File cacheFile = new File(getFilepathFromRequest(request));
        return cacheFile.exists() && !isExpired(cacheFile.lastModified());
    }

    private boolean isExpired(long cacheDate) {
        // With expirationTimeInSeconds 60 and a file last modified at t ms, the entry counts as
        // expired from t + 60000 ms on; the 1000L keeps the product in long, so large second
        // counts do not overflow int.
        return cacheDate + expirationTimeInSeconds * 1000L <= new Date().getTime();
    }

    /**
     * Reading does not touch the file's timestamp, so an entry's lifetime counts from when it was
     * written.
     */
    @Override
    protected void updateCache(Request<T> request) {
    }

    @Override
    protected void purgeCache(Request<T> request) {
        File cacheFile = new File(getFilepathFromRequest(request));
        if (cacheFile.exists()) {
            cacheFile.delete();
        }
    }

    @Override
    protected T fetchFromCache(Request<T> request) throws InvalidCacheException {
        return read(getFilepathFromRequest(request));
    }

    @Override
    protected void fetchSuccess(T response, Request<T> request) {
        super.fetchSuccess(response, request);
        write(getFilepathFromRequest(request), response);
    }
}
