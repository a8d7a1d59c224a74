/*
 * Stores and loads the event list filter of one account through the inherited load and save, keyed
 * by the filter's entity type.
 */
package app.filter;

import app.account.server.Account2;
import app.persistence.FileMetadataHandle;

import com.sap.sports.teamone.v2.eventList.EventListFilter;

/**
 * The "EventListFilter" persistence of an account: the filter the user last chose in the event list.
 */
public final class EventListFilterPersistence extends FileMetadataHandle {

    public EventListFilterPersistence(Account2 account) {
        super(account);
    }

    @Override
    public final String getCacheKey() {
        return EventListFilter.ENTITY_TYPE;
    }

    /** The stored filter, or null if there is none. */
    public final EventListFilter getValue() {
        // The cast throws ClassCastException if the loaded object is of another type.
        return (EventListFilter) load();
    }

    public final void setValue(EventListFilter filter) {
        save(filter);
    }
}
