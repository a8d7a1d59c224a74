package com.sap.sports.mobile.android.network.ex;

import androidx.fragment.app.t_2;

/**
 * Message starts with "HTTP " followed by the status code, and optionally the detail.
 */
public class HttpException extends BackendException {
    public final int httpStatusCode;

    public HttpException(int httpStatusCode) {
        super(t_2.g(httpStatusCode, "HTTP "));
        this.httpStatusCode = httpStatusCode;
    }

    public HttpException(int httpStatusCode, String detail) {
        super("HTTP " + httpStatusCode + " " + detail);
        this.httpStatusCode = httpStatusCode;
    }
}
