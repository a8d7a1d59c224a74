/*
 * An account-scoped list persistence for event list actions, keyed by the action entity type, so
 * all of an account's actions share one entry.
 */
package app.events;

import app.account.server.Account2;
import app.persistence.ListPersistence;

import com.sap.sports.teamone.v2.actions.EventListAction;

import java.util.List;

/**
 * The "EventListAction" persistence of an account: the actions the event list offers.
 */
public final class EventListActionPersistence extends ListPersistence {

    public EventListActionPersistence(Account2 account) {
        super(account);
    }

    @Override
    public final String getCacheKey() {
        return EventListAction.ENTITY_TYPE;
    }

    /** The stored actions, or null if there are none. */
    public final List<EventListAction> getValue() {
        // The cast is unchecked: element types are not verified here, so a wrong element fails
        // only when it is read.
        return (List<EventListAction>) load();
    }
}
