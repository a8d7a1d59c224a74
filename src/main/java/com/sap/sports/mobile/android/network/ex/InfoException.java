/*
 * Checked exception for informational conditions, defaulting to the message "Info".
 */
package com.sap.sports.mobile.android.network.ex;

public class InfoException extends Exception {
    public InfoException() {
        super("Info");
    }

    public InfoException(String message) {
        super(message);
    }
}
