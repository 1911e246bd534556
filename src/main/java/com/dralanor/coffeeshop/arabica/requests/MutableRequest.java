package com.dralanor.coffeeshop.arabica.requests;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;

import java.util.Map;

/**
 * A Volley request whose listeners, params, headers and body are set after construction. Parts
 * left null fall back to Volley's defaults.
 */
public abstract class MutableRequest<T> extends Request<T> {

    protected Response.Listener<T> listener;
    private Response.ErrorListener errorListener;
    private Map<String, String> params;
    protected Map<String, String> headers;
    private byte[] body;
    private String bodyContentType;
    protected String defaultResponseCharset;

    public MutableRequest(int method, String url, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.errorListener = errorListener;
    }

    public void setListener(Response.Listener<T> listener) {
        this.listener = listener;
    }

    public void setErrorListener(Response.ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * Returns the listener last set, not the one given to Volley's constructor.
     */
    @Override
    public Response.ErrorListener getErrorListener() {
        return errorListener;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers != null ? headers : super.getHeaders();
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    /**
     * Without a body, Volley encodes the params as the body.
     */
    @Override
    public byte[] getBody() throws AuthFailureError {
        return body != null ? body : super.getBody();
    }

    public void setBodyContentType(String bodyContentType) {
        this.bodyContentType = bodyContentType;
    }

    @Override
    public String getBodyContentType() {
        return bodyContentType != null ? bodyContentType : super.getBodyContentType();
    }

    /**
     * Used to decode responses instead of the charset named in their headers.
     */
    public void setDefaultResponseCharset(String defaultResponseCharset) {
        this.defaultResponseCharset = defaultResponseCharset;
    }
}
