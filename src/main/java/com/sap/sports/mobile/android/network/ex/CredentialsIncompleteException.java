/*
 * Account state error for incomplete credentials, reported with state code 200 and no HTTP status.
 */
package com.sap.sports.mobile.android.network.ex;

import app.account.server.Account2;

public class CredentialsIncompleteException extends AccountStateException {
    public CredentialsIncompleteException(Account2 account) {
        super("Credentials incomplete", account, 200);
    }
}
