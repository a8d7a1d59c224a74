/*
 * Base checked exception for backend errors, defaulting to the message "Backend Error".
 */
package com.sap.sports.mobile.android.network.ex;

public class BackendException extends Exception {
    public BackendException() {
        super("Backend Error");
    }

    public BackendException(String message) {
        super(message);
    }
}
