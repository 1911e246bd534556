/*
 * Callback pair for a fetch: success carries the value, error carries an integer response code.
 * VOID_LISTENER ignores both callbacks.
 */
package com.dralanor.coffeeshop.arabica;

public interface FetchListener<T> {
    static VoidListener VOID_LISTENER = new VoidListener();

    void fetchSuccess(T def);

    void fetchError(int responseCode);

    /**
     * Raw type, so it can stand in for a listener of any T.
     */
    public static class VoidListener implements FetchListener {
        @Override
        public void fetchSuccess(Object def) {

        }

        @Override
        public void fetchError(int responseCode) {

        }
    }
}
