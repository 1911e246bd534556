/*
 * An exception that carries an optional AQuery status and a string error code.
 */
package com.dralanor.coffeeshop.arabica.requests;

import com.androidquery.callback.AjaxStatus;

@SuppressWarnings("serial")
public class RequestException extends Exception {

    private AjaxStatus status;
    private String errorCode;

    public RequestException(AjaxStatus status) {
        this(status, (status != null ? status.getMessage() : null));
    }

    public RequestException(AjaxStatus status, String errorMessage) {
        // Without an explicit code, the status code becomes the error code as text, so 404 gives
        // "404"; a null status leaves both message and code null.
        this(status, errorMessage, (status != null ? String.valueOf(status.getCode()) : null));
    }

    public RequestException(AjaxStatus status, String errorMessage, String errorCode) {
        super(errorMessage);
        this.status = status;
        this.errorCode = errorCode;
    }

    public RequestException(String errorMessage, String errorCode) {
        super(errorMessage);
        // getStatus returns null for exceptions built this way.
        this.errorCode = errorCode;
    }

    public AjaxStatus getStatus() {
        return status;
    }

    public String getErrorCode() {
        return errorCode;
    }

}
