/*
 * Checked exception carrying the default message "Outbound Error" or one the caller supplies.
 */
package com.sap.sports.mobile.android.sync;

public class OutboundAbortedException extends Exception {

    public OutboundAbortedException() {
        super("Outbound Error");
    }

    public OutboundAbortedException(String msg) {
        super(msg);
    }

}
