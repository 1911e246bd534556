/*
 * Adapts a Request to the Operation contract: perform calls execute with the operation's own
 * Context. A RequestException becomes an error result built by the subclass, so request failures
 * reach subscribers as ordinary result events.
 */
package com.dralanor.coffeeshop.arabica.operation;

import android.content.Context;

import com.google.gson.Gson;
import com.dralanor.coffeeshop.arabica.requests.Request;
import com.dralanor.coffeeshop.arabica.requests.RequestException;
import com.dralanor.coffeeshop.arabica.requests.RequestExecutor;

public abstract class RequestOperation<T> extends Operation<T> implements Request<T> {
    private final RequestExecutor requestExecutor;
    private final Gson gson;


    public RequestOperation(Context context, RequestExecutor requestExecutor, Gson gson) {
        super(context);
        this.requestExecutor = requestExecutor;
        this.gson = gson;
    }

    protected RequestExecutor getRequestExecutor() {
        return requestExecutor;
    }

    protected Gson getGson() {
        return gson;
    }

    /**
     * Final, so subclasses cannot skip the exception-to-event conversion; they supply the request
     * logic through execute.
     */
    @Override
    public final T perform() throws InterruptedException {
        T result;
        try {
            result = execute(getContext());
        } catch (RequestException e) {
            // The exception's error code and message are copied into the OperationError handed to
            // the subclass.
            result = instantiateEventWithError(new OperationError(e.getErrorCode(), e.getMessage()));
        }
        return result;
    }

    @Override
    public String getUniqueId() {
        // No unique id is supplied by default; subclasses may override this.
        return null;
    }

    /**
     * Must build the subclass's own result type, marked as failed, from the given error.
     */
    protected abstract T instantiateEventWithError(OperationError error);
}
