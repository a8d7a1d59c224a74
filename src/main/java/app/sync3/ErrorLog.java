package app.sync3;

import app.account.AccountCache;
import app.account.server.Account2;

import com.sap.sports.mobile.android.sync.Error;

import java.util.LinkedList;
import java.util.List;

/**
 * The "Error" persistence of an account: the list of outbound changes the backend refused, kept
 * in the account's object store.
 */
public final class ErrorLog {
    public static final String TYPE = "Error";

    public final Account2 account;

    public ErrorLog(Account2 account) {
        this.account = account;
    }

    /**
     * Returns the stored errors of the account, or null if there are none.
     */
    public final List get() {
        return (List) account.objectStore.read(TYPE);
    }

    /**
     * Stores {@code errors} as the errors of the account; null removes them all.
     */
    public final void setErrors(List errors) {
        if (errors == null) {
            account.objectStore.delete(TYPE);
        } else {
            account.objectStore.write(new LinkedList(errors), TYPE);
        }
    }

    /**
     * Returns the errors of all active accounts, each bound to its account again.
     */
    public static LinkedList<Error> getErrors() {
        final LinkedList<Error> all = new LinkedList<Error>();

        for (final Account2 account : AccountCache.instance.active()) {
            final List errors = new ErrorLog(account).get();

            if (errors != null) {
                for (final Object o : errors) {
                    final Error error = (Error) o;
                    // The account fields of an error are transient, so they are set again after
                    // loading.
                    error.init(account);
                    all.add(error);
                }
            }
        }

        return all;
    }
}
