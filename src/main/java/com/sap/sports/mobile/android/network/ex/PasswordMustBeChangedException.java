/*
 * Account state error requiring a password change, reported with state code 210 and no HTTP
 * status.
 */
package com.sap.sports.mobile.android.network.ex;

import app.account.server.Account2;

public class PasswordMustBeChangedException extends AccountStateException {
    public PasswordMustBeChangedException(Account2 account) {
        super("Password must be changed", account, 210);
    }
}
