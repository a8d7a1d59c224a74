/*
 * Account state error for required payment, sent with state code 1 and the caller's HTTP status.
 */
package com.sap.sports.mobile.android.network.ex;

import app.account.server.Account2;

public class PaymentRequiredException extends AccountStateException {
    public PaymentRequiredException(Account2 account, int httpStatusCode) {
        super("Payment required", account, 1, httpStatusCode);
    }
}
