/*
 * Stores the read confirmations of one message as an account's list persistence, one entry per
 * feedId, and keeps the items in natural order.
 */
package app.confirmation;

import app.account.server.Account2;
import app.persistence.ListPersistence;

import java.util.Collections;
import java.util.List;

/**
 * The "confirmation-<feedId>" persistence of an account: the read confirmations of one message.
 */
public final class ConfirmationEntry extends ListPersistence {
    public final String feedId;

    public ConfirmationEntry(Account2 account, String feedId) {
        super(account);
        this.feedId = feedId;
    }

    @Override
    public final String getCacheKey() {
        return "confirmation-" + feedId;
    }

    @Override
    public final List sortItems(List items) {
        // Sorts in place, so items must be modifiable and its elements mutually Comparable; the
        // same list comes back.
        Collections.sort(items);
        return items;
    }
}
