/*
 * Account authenticator for the calendar account type that offers no interactive flows. addAccount
 * and confirmCredentials return null, while editProperties, getAuthToken, getAuthTokenLabel,
 * updateCredentials and hasFeatures all throw UnsupportedOperationException. The constructor only
 * passes the context to the Android base class.
 */
package app.calendar;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.content.Context;
import android.os.Bundle;

public final class CalendarAuthenticator extends AbstractAccountAuthenticator {
    @Override
    public final Bundle editProperties(AccountAuthenticatorResponse accountAuthenticatorResponse, String s) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Bundle addAccount(AccountAuthenticatorResponse accountAuthenticatorResponse, String s, String s1, String[] strings, Bundle bundle) {
        // A null bundle means the result would arrive through the response object, but this method
        // never calls it.
        return null;
    }

    @Override
    public final Bundle confirmCredentials(AccountAuthenticatorResponse accountAuthenticatorResponse, Account account, Bundle bundle) {
        return null;
    }

    @Override
    public final Bundle getAuthToken(AccountAuthenticatorResponse accountAuthenticatorResponse, Account account, String s, Bundle bundle) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final String getAuthTokenLabel(String s) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Bundle updateCredentials(AccountAuthenticatorResponse accountAuthenticatorResponse, Account account, String s, Bundle bundle) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Bundle hasFeatures(AccountAuthenticatorResponse accountAuthenticatorResponse, Account account, String[] strings) {
        throw new UnsupportedOperationException();
    }

    /**
     * The context is only passed to the base class; no other state is kept.
     */
    public CalendarAuthenticator(Context context) {
        super(context);
    }
}
