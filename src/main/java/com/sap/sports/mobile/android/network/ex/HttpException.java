/*
 * Backend error carrying an HTTP status code; the message reads "HTTP " plus the code, e.g. "HTTP
 * 404 Not Found" when a detail is given.
 */
package com.sap.sports.mobile.android.network.ex;

public class HttpException extends BackendException {
    public final int httpStatusCode;

    public HttpException(int httpStatusCode) {
        super("HTTP " + httpStatusCode);
        this.httpStatusCode = httpStatusCode;
    }

    public HttpException(int httpStatusCode, String detail) {
        super("HTTP " + httpStatusCode + " " + detail);
        this.httpStatusCode = httpStatusCode;
    }
}
