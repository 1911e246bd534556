/*
 * An AQuery string callback that also records its HTTP method, headers and params in its own
 * fields, so toString can print a readable request line for logging. Each builder override stores
 * the value locally and then passes it to the superclass unchanged. Before an asynchronous call
 * runs, getClient reaches AQuery's shared HTTP client through reflection and installs this
 * callback's redirect handler on it.
 */
package com.dralanor.coffeeshop.arabica.requests;

import android.content.Context;

import com.androidquery.callback.AbstractAjaxCallback;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.util.Constants;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.RedirectHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultRedirectHandler;

public class ExecutorCallback extends AjaxCallback<String> {

    /**
     * Mirrors the method given to the superclass; it starts as GET so a callback never set through
     * method still reports GET.
     */
    private int method;
    private Map<String, String> headers;
    /**
     * Values are stored through String.valueOf, so a null value appears here as the text "null"; a
     * repeated key keeps only its last value.
     */
    private Map<String, String> params;
    private RedirectHandler redirectHandler;

    public ExecutorCallback() {
        this.method = Constants.METHOD_GET;
        this.headers = new HashMap<String, String>();
        this.params = new HashMap<String, String>();
    }

    @Override
    public AjaxCallback<String> method(int method) {
        this.method = method;
        return super.method(method);
    }

    public int getMethod() {
        return method;
    }

    /**
     * AQuery keeps its shared client to itself, so the handler is put on that client here, before
     * each request runs.
     */
    @Override
    public void async(Context context) {
        // The returned client is dropped; the call is made only for its redirect-handler side
        // effect.
        getClient();
        super.async(context);
    }

    protected DefaultHttpClient getClient() {
        DefaultHttpClient client;
        try {
            // getDeclaredMethod finds only a method declared on AbstractAjaxCallback itself, and
            // invoking it with a null target requires it to be static; any lookup, access,
            // invocation or cast failure is rethrown as an unchecked exception.
            Method sharedClient = AbstractAjaxCallback.class.getDeclaredMethod("getClient");
            sharedClient.setAccessible(true);
            client = (DefaultHttpClient) sharedClient.invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Replaces the client's redirect handler for every request, with the default one when
        // setRedirectHandler was never called, since the client is shared by all requests.
        client.setRedirectHandler(redirectHandler != null ? redirectHandler : new DefaultRedirectHandler());
        return client;
    }

    @Override
    public AjaxCallback<String> header(String name, String value) {
        headers.put(name, value);
        return super.header(name, value);
    }

    @Override
    public AjaxCallback<String> param(String key, Object value) {
        params.put(key, String.valueOf(value));
        return super.param(key, value);
    }

    public void setRedirectHandler(RedirectHandler redirectHandler) {
        this.redirectHandler = redirectHandler;
    }

    @Override
    public String toString() {
        return "(" + getStringHttpMethod(getMethod()) + ")" +
                ", url = " + getUrl() +
                ", params = " + params +
                ", headers = " + headers;
    }

    private static String getStringHttpMethod(int method) {
        // Any code other than the five listed constants falls through to this default.
        String stringMethod = "UNDEFINED";
        switch (method) {
            case Constants.METHOD_GET:
                stringMethod = "GET";
                break;
            case Constants.METHOD_POST:
                stringMethod = "POST";
                break;
            case Constants.METHOD_DELETE:
                stringMethod = "DELETE";
                break;
            case Constants.METHOD_PUT:
                stringMethod = "PUT";
                break;
            case Constants.METHOD_DETECT:
                stringMethod = "DETECT";
                break;
        }

        return stringMethod;
    }
}
