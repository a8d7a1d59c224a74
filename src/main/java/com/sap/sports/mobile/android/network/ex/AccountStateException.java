/*
 * Backend error tied to an account's state: every constructor builds its message from the parts
 * given, passes the state code to AccountCache.instance.escalateState and keeps that call's
 * boolean result, plus an HTTP status when one is supplied.
 */
package com.sap.sports.mobile.android.network.ex;

import app.account.server.Account2;

import app.account.AccountCache;

public class AccountStateException extends BackendException {
    /**
     * Result of escalateState for this account and state code, fixed at construction.
     */
    public final boolean escalated;
    public final int httpStatusCode;

    public AccountStateException(String message, Account2 account, int stateCode) {
        super(message);
        escalated = AccountCache.instance.escalateState(account, stateCode);
        // Zero marks that no HTTP status was given.
        httpStatusCode = 0;
    }

    public AccountStateException(String message, Account2 account, int stateCode, String detail) {
        super(message + " " + detail);
        escalated = AccountCache.instance.escalateState(account, stateCode);
        httpStatusCode = 0;
    }

    public AccountStateException(String message, Account2 account, int stateCode, int httpStatusCode) {
        super(message + " " + httpStatusCode);
        escalated = AccountCache.instance.escalateState(account, stateCode);
        this.httpStatusCode = httpStatusCode;
    }

    public AccountStateException(String message, Account2 account, int stateCode, int httpStatusCode, String detail) {
        super(message + " " + httpStatusCode + " " + detail);
        escalated = AccountCache.instance.escalateState(account, stateCode);
        this.httpStatusCode = httpStatusCode;
    }
}
