package app.teamone.parsers;

import com.sap.sports.teamone.v2.person.Person;

import app.account.AccountRecord;
import app.persistence.ListPersistence;
import app.sync3.SyncHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * A shared cache of {@link Person}s
 */
public final class PersonCache extends ListPersistence {
    /**
     * Cached {@link Person}s indexed by their person id
     */
    public final HashMap personsById = new HashMap();

    /**
     * Creates the cache and indexes the stored persons by their id
     *
     * @param session the account this cache belongs to
     */
    public PersonCache(AccountRecord session) {
        super(session);

        // Indexing is done under the same lock as save, so lookups never see a half-built map.
        synchronized (this) {
            List<Person> all = (List<Person>) load();
            personsById.clear();

            if (all != null) {
                for (Person p : all) {
                    // Duplicate person ids keep the last entry; a null id is allowed as a HashMap
                    // key.
                    personsById.put(p.personId, p);
                }
            }
        }
    }

    /**
     * Returns a reference to the person cache
     *
     * @param account the session object for this database
     */
    public static PersonCache getPersonCache(AccountRecord account) {
        return (PersonCache) SyncHelper.getOrCreatePersistenceObject(account, "person");
    }

    @Override
    public final String getCacheKey() {
        return "person";
    }

    @Override
    public final Object save(Object list) {
        List<Person> persons = (List<Person>) list;

        // The map is rebuilt from scratch on every save, so persons missing from the new list drop
        // out of lookups.
        synchronized (this) {
            personsById.clear();

            if (persons != null) {
                for (Person p : persons) {
                    personsById.put(p.personId, p);
                }
            }

            // The list is persisted while the lock is still held, keeping the index and the stored
            // list in step.
            return super.save(persons);
        }
    }

    @Override
    public final List sortItems(List items) {
        // Sorts the given list in place and returns that same list.
        Collections.sort(items);
        return items;
    }

    /**
     * Finds the current cached {@link Person} that corresponds to the specified <code>personId</code>
     *
     * @param personId the person id to check
     * @return <code>null</code> if not found, otherwise a valid {@link Person} if available
     */
    public final Person findPerson(String personId) {
        // Reads the map under the same lock as save.
        synchronized (this) {
            return (Person) personsById.get(personId);
        }
    }
}
