/*
 * I/O exception with the fixed message "Server unavailable", so IOException handlers also catch
 * it.
 */
package com.sap.sports.mobile.android.network.ex;

import java.io.IOException;

public class ServerUnavailableException extends IOException {
    public ServerUnavailableException() {
        super("Server unavailable");
    }
}
