/*
 * Processing error raised with the fixed message "Network not available".
 */
package com.sap.sports.mobile.android.network.ex;

public class NetworkNotAvailableException extends ProcessingException {
    public NetworkNotAvailableException() {
        super("Network not available");
    }
}
