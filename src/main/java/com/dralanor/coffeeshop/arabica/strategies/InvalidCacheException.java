/*
 * Checked exception for a cache entry that cannot be read back; BaseCacheStrategy catches it,
 * purges the entry and fetches again.
 */
package com.dralanor.coffeeshop.arabica.strategies;

public class InvalidCacheException extends Exception {
    public InvalidCacheException() {
    }

    public InvalidCacheException(String detailMessage) {
        super(detailMessage);
    }

    public InvalidCacheException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public InvalidCacheException(Throwable throwable) {
        super(throwable);
    }
}
