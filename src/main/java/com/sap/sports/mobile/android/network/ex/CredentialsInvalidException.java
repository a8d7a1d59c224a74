/*
 * Account state error for invalid credentials, sharing state code 200 with the
 * incomplete-credentials error; the four overloads mirror the base constructors, adding an
 * optional detail text and HTTP status to the message.
 */
package com.sap.sports.mobile.android.network.ex;

import app.account.server.Account2;

public class CredentialsInvalidException extends AccountStateException {
    public CredentialsInvalidException(Account2 account) {
        super("Credentials invalid", account, 200);
    }

    public CredentialsInvalidException(Account2 account, String detail) {
        super("Credentials invalid", account, 200, detail);
    }

    public CredentialsInvalidException(Account2 account, int httpStatusCode) {
        super("Credentials invalid", account, 200, httpStatusCode);
    }

    public CredentialsInvalidException(Account2 account, int httpStatusCode, String detail) {
        super("Credentials invalid", account, 200, httpStatusCode, detail);
    }
}
