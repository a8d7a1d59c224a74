/*
 * Stores and gathers, per account, the errors the backend returned for refused changes. Each
 * ErrorLog keeps its list under the fixed TYPE key. getErrors goes through every active account,
 * loads that list and binds each entry to its account again before merging them all into one list.
 */
package app.sync3;

import app.account.AccountCache;
import app.account.server.Account2;
import app.persistence.ListPersistence;

import com.sap.sports.mobile.android.sync.Error;

import java.util.LinkedList;
import java.util.List;

/**
 * The "Error" persistence of an account: the list of outbound changes the backend refused, kept
 * in the account's object store.
 */
public final class ErrorLog extends ListPersistence {
    public static final String TYPE = "Error";

    public ErrorLog(Account2 account) {
        super(account);
    }

    @Override
    public final String getCacheKey() {
        return TYPE;
    }

    /**
     * Returns the errors of all active accounts, each bound to its account again.
     */
    public static LinkedList<Error> getErrors() {
        final LinkedList<Error> all = new LinkedList<Error>();

        for (final Account2 account : AccountCache.instance.active()) {
            // A null result means this account adds nothing.
            final List errors = (List) new ErrorLog(account).load();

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

        // The result is ordered by account, then by stored order within each list; it is empty
        // when no account has errors.
        return all;
    }
}
