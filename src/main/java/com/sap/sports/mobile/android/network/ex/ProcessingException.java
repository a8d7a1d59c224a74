/*
 * Base checked exception for local processing errors, defaulting to the message "Processing
 * Error".
 */
package com.sap.sports.mobile.android.network.ex;

public class ProcessingException extends Exception {
    public ProcessingException() {
        super("Processing Error");
    }

    public ProcessingException(String message) {
        super(message);
    }
}
