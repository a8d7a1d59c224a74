/*
 * Account state error with the fixed message "Account stuck" and state code 100; the overloads
 * only add an optional HTTP status or detail, and constructing one runs the account cache
 * escalation call.
 */
package com.sap.sports.mobile.android.network.ex;

import app.account.server.Account2;

public class AccountStuckException extends AccountStateException {
    public AccountStuckException(Account2 account) {
        super("Account stuck", account, 100);
    }

    public AccountStuckException(Account2 account, String detail) {
        super("Account stuck", account, 100, detail);
    }

    public AccountStuckException(Account2 account, int httpStatusCode) {
        super("Account stuck", account, 100, httpStatusCode);
    }

    public AccountStuckException(Account2 account, int httpStatusCode, String detail) {
        super("Account stuck", account, 100, httpStatusCode, detail);
    }
}
