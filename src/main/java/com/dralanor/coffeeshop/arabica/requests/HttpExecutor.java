/*
 * Runs one request synchronously through AQuery and returns the raw response body as a string.
 * execute checks connectivity, sets the callback to a String result, logs it, blocks on the call
 * and logs the reply. A non-2xx status is reported only in the error log. The two empty hooks run
 * before and after each call for subclasses; onAfterExecute is skipped when the connectivity check
 * throws.
 */
package com.dralanor.coffeeshop.arabica.requests;

import android.content.Context;
import android.util.Log;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.Constants;
import com.dralanor.coffeeshop.crema.network.Connectivity;
import com.dralanor.coffeeshop.crema.util.DralanorQuery;

/**
 * Fournit la fonctionalité pour exécuter une requête réseau de façon synchrone.
 *
 * @see RequestExecutor
 */
public class HttpExecutor implements RequestExecutor {
    public static final String ERROR_CODE_NO_CONNECTIVITY = "NOT_CONNECTED";

    private Context context;

    public HttpExecutor(Context context) {
        this.context = context;
    }

    @Override
    public String execute(ExecutorCallback callback) throws RequestException {
        // Runs before the connectivity check, so it fires even for a request that then fails with
        // NOT_CONNECTED.
        onBeforeExecute(callback);

        // Échoue immédiatement si le réseau n'est pas connecté.
        if (!Connectivity.isConnected(context)) {
            throw new RequestException("No connectivity", ERROR_CODE_NO_CONNECTIVITY);
        }

        DralanorQuery aq = new DralanorQuery(context);
        callback.type(String.class);

        // Ajoute un paramètre vide aux requêtes PUT.
        if (callback.getMethod() == Constants.METHOD_PUT) {
            // Goes through ExecutorCallback.param, so the empty pair also shows in the params
            // printed on the next log line.
            callback.param("", "");
        }

        log("Sending request: " + callback);

        aq.sync(callback);
        String result = callback.getResult();

        logResponse("Response received = " + result);

        int code = callback.getStatus().getCode();

        // A failed status is only logged: the method still returns whatever getResult gave and
        // throws nothing.
        if (code < 200 || code >= 300) {
            AjaxStatus status = callback.getStatus();
            Log.e("NETWORK REQUEST",
                    "Unable to send request, possibly caused by a timeout. Error = " + status.getError() +
                            ", message = " + status.getMessage() +
                            ", code = " + status.getCode() +
                            ", redirect =  " + status.getRedirect() +
                            ", duration = " + status.getDuration() +
                            ", source = " + status.getSource() +
                            ", refresh = " + status.getRefresh() +
                            ", time = " + status.getTime() +
                            ", instance = " + this);

        }

        onAfterExecute(callback);

        return result;
    }

    @Override
    public String execute(String url) throws RequestException {
        ExecutorCallback executorCallback = new ExecutorCallback();
        executorCallback.url(url).method(Constants.METHOD_GET);
        return execute(executorCallback);
    }

    protected void onBeforeExecute(ExecutorCallback callback) {
    }

    protected void onAfterExecute(ExecutorCallback callback) {
    }

    private void logResponse(String response) {
        // Tronque la réponse journalisée à 1024 caractères
        log((response != null && response.length() > 1024) ? response.substring(0, 1024) : response);
    }

    protected void log(String logLine) {
        Log.i("NETWORK REQUEST", logLine);
    }

}
