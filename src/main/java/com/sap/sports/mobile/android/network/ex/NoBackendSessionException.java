/*
 * Backend error with the fixed message "No backend session" and no status code.
 */
package com.sap.sports.mobile.android.network.ex;

public class NoBackendSessionException extends BackendException {
    public NoBackendSessionException() {
        super("No backend session");
    }
}
