/*
 * Processing error signalling a locked account, with a fixed message.
 */
package com.sap.sports.mobile.android.network.ex;

public class AccountLockedException extends ProcessingException {
    public AccountLockedException() {
        super("Account locked");
    }
}
