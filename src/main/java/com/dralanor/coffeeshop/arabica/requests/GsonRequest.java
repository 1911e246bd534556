/*
 * A Volley request that decodes the response body into an instance of the given class with Gson.
 * The body is turned into a string with defaultResponseCharset when set, otherwise with the
 * charset from the response headers. A bad charset or bad JSON becomes a Volley ParseError instead
 * of an exception. Successful results go to the inherited listener; errors go to the error
 * listener only when one is present. The deprecated nested Builder collects settings and copies
 * them onto a new request in create.
 */
package com.dralanor.coffeeshop.arabica.requests;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class GsonRequest<T> extends MutableRequest<T> {

    /**
     * One Gson instance per request, used only by parseNetworkResponse.
     */
    private final Gson gson = new Gson();
    private final Class<T> clazz;

    public GsonRequest(String url, Class<T> clazz, int method) {
        // The listener handed to the superclass has an empty body, so an error that reaches it is
        // ignored.
        super(method, url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        this.clazz = clazz;
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    @Override
    public void deliverError(VolleyError error) {
        // The null check keeps deliverError from failing when no error listener is available.
        if (getErrorListener() != null) {
            getErrorListener().onErrorResponse(error);
        }
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> result;
        try {
            String expectedResponseCharset;
            if (null != defaultResponseCharset) {
                expectedResponseCharset = defaultResponseCharset;
            } else {
                // Reads the charset parameter of the Content-Type header; setting
                // defaultResponseCharset bypasses the header entirely, even when the header names
                // a charset.
                expectedResponseCharset = HttpHeaderParser.parseCharset(response.headers);
            }
            String json = new String(response.data, expectedResponseCharset);
            // Cache headers are parsed from the same response so Volley can cache the decoded
            // result under the server's caching rules.
            result = Response.success(gson.fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name, whether from defaultResponseCharset or from the header,
            // ends here as a ParseError.
            result = Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            result = Response.error(new ParseError(e));
        }

        return result;
    }

    @Override
    public String toString() {
        String result;
        try {
            // getParams is declared to throw AuthFailureError, which is why the whole string is
            // built inside the try.
            result = "GsonRequest{" +
                    ", url='" + getUrl() +
                    ", method=" + getMethod() +
                    ", params=" + getParams() +
                    ", headers=" + headers +
                    '}';
        } catch (AuthFailureError authFailureError) {
            result = "AuthError: " + authFailureError.getMessage();
        }

        return result;
    }

    /**
     * Builder for GsonRequest
     *
     * @param <T>
     */
    @Deprecated
    public static class Builder<T> {
        private String url;
        private Class<T> clazz;
        private Map<String, String> params;
        private Map<String, String> headers;
        private String bodyContentType;
        private byte[] body;
        private String defaultResponseCharset;
        /**
         * Defaults to GET when setMethod is never called.
         */
        private int method = Method.GET;

        public Builder<T> setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder<T> setClazz(Class<T> clazz) {
            this.clazz = clazz;
            return this;
        }

        public Builder<T> setParams(Map<String, String> params) {
            this.params = params;
            return this;
        }

        public Builder<T> setHeaders(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public Builder<T> setBodyContentType(String bodyContentType) {
            this.bodyContentType = bodyContentType;
            return this;
        }

        public Builder<T> addParam(String key, String value) {
            if (params == null) {
                params = new HashMap<String, String>();
            }
            // A null value is stored as an empty string, so the key stays in the map.
            params.put(key, value == null ? "" : value);
            return this;
        }

        public Builder<T> setBody(byte[] body) {
            this.body = body;
            return this;
        }

        public Builder<T> setBody(String body) {
            if (body == null) {
                this.body = null;
            } else {
                // getBytes without a charset encodes with the platform default charset; pass bytes
                // to choose another encoding.
                this.body = body.getBytes();
            }
            return this;
        }

        public Builder<T> setMethod(int method) {
            this.method = method;
            return this;
        }

        public Builder<T> setDefaultResponseCharset(String defaultResponseCharset) {
            this.defaultResponseCharset = defaultResponseCharset;
            return this;
        }



        public GsonRequest<T> create() {
            // Fields left unset reach the request as null, including params when neither setParams
            // nor addParam was called.
            GsonRequest<T> request = new GsonRequest<>(url, clazz, method);
            request.setParams(params);
            request.setHeaders(headers);
            request.setBody(body);
            request.setBodyContentType(bodyContentType);
            request.setDefaultResponseCharset(defaultResponseCharset);
            return request;
        }

    }
}
