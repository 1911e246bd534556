/*
 * Runs a request from a prepared callback or a bare URL and returns the body as text.
 */
package com.dralanor.coffeeshop.arabica.requests;

public interface RequestExecutor {
    public String execute(ExecutorCallback callback) throws RequestException;

    public String execute(String url) throws RequestException;
}
