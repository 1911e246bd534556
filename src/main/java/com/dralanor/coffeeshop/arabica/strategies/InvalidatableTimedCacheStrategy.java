package com.dralanor.coffeeshop.arabica.strategies;

import com.dralanor.coffeeshop.arabica.requests.Request;

/**
 * A cache that can be easily invalidated
 */
public class InvalidatableTimedCacheStrategy<T> extends TimedCacheStrategy<T> {

    /**
     * Set by invalidateCache and cleared by the next cleanCache, so it forces a deletion only
     * once.
     */
    private boolean flagInvalidate = false; // Flag to know if we need to invalidate the cache

    public InvalidatableTimedCacheStrategy(String cacheFolder, int expirationTimeInSeconds) {
        super(cacheFolder, expirationTimeInSeconds);
    }

    /**
     * Flag this request to be invalidated in the cache
     * 
     * @param request
     *            The request object that was used to make this request
     */
    public void invalidateCache(Request<T> request) {
        flagInvalidate = true;
        cleanCache(request);
    }

    @Override
    protected void cleanCache(Request<T> request) {
        // A flagged clean deletes the entry whatever its age. Otherwise only expired entries are
        // removed.
        if (flagInvalidate) {
            forceCleanCache(request);
            flagInvalidate = false;
        } else {
            super.cleanCache(request);
        }
    }

}
