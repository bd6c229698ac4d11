/*
 * Checked exception that wraps a request failure after the http fallback flag has been turned on.
 */
package com.cybeto.sdk.common;

public class HttpsException extends Exception {

    public HttpsException(Throwable e){
        super(e);
    }
}
