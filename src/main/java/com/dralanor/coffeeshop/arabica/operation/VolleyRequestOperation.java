/*
 * Sends a GsonRequest through one Volley queue shared by all instances and turns the response or
 * VolleyError into an event of type S. The listeners set in sendRequest build the event through
 * the matching getEvent overload. They then hand a Runnable to ThreadUtil.runOnUiThread that calls
 * the optional local listener first and posts the event to the EventBus second. Subclasses
 * implement perform to build a request and pass it to sendRequest.
 */
package com.dralanor.coffeeshop.arabica.operation;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.common.eventbus.EventBus;
import com.dralanor.coffeeshop.arabica.requests.GsonRequest;
import com.dralanor.coffeeshop.crema.concurrent.ThreadUtil;

public abstract class VolleyRequestOperation<S, T> extends AsyncOperation {

    /**
     * Created by the first constructor call from that instance's Context and reused by every later
     * instance.
     */
    protected static RequestQueue requestQueue;

    private Context context;
    private Response.Listener<S> successListener;
    /**
     * Typed as a Response.Listener of S rather than a Volley ErrorListener, because it receives
     * the already built error event.
     */
    private Response.Listener<S> errorListener;
    private EventBus bus;

    public VolleyRequestOperation(Context context, EventBus bus) {
        super(context);
        this.context = context;
        this.bus = bus;
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
    }

    /**
     * The request's callbacks are replaced before it is queued, so Volley reports back through
     * notifySuccess and notifyError.
     */
    protected void sendRequest(GsonRequest<T> request) {
        request.setListener(new Response.Listener<T>() {
            @Override
            public void onResponse(T response) {
                notifySuccess(response);
            }
        });
        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                notifyError(error);
            }
        });

        requestQueue.add(request);
    }

    public abstract void perform();

    protected abstract S getEvent(T response);

    protected abstract S getEvent(VolleyError error);

    public void setSuccessListener(Response.Listener<S> successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(Response.Listener<S> errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * The event is built on the thread that delivers the response; only the listener call and bus
     * post go inside the Runnable.
     */
    protected void notifySuccess(T response) {
        final S event = getEvent(response);
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onSuccess(event);
                bus.post(event);
            }
        });
    }

    protected void notifyError(VolleyError error) {
        final S event = getEvent(error);
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onError(event);
                bus.post(event);
            }
        });
    }

    /**
     * A null listener is skipped; the event still reaches the bus.
     */
    public void onSuccess(S event) {
        if (successListener != null) {
            successListener.onResponse(event);
        }
    }

    /**
     * Same contract as onSuccess, for error events.
     */
    public void onError(S event) {
        if (errorListener != null) {
            errorListener.onResponse(event);
        }
    }
}
