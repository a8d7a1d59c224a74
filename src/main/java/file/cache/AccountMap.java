/*
 * Keeps loaded accounts in memory behind the MemoryCache interface, in one HashMap. Every method
 * locks on the instance, so calls from different threads do not interleave. clear is only another
 * name for evictAll.
 */
package file.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * Memory cache of the account store: holds every loaded account by its id and never evicts on
 * its own.
 */
public final class AccountMap implements MemoryCache {
    public final HashMap map;

    public AccountMap(int capacity) {
        this.map = new HashMap<Object, Object>();
    }

    @Override
    public synchronized void evictAll() {
        map.clear();
    }

    public void clear() {
        evictAll();
    }

    @Override
    public synchronized boolean contains(Object key) {
        return map.containsKey(key);
    }

    @Override
    public synchronized Object get(Object key) {
        return map.get(key);
    }

    @Override
    public synchronized Object remove(String key) {
        // The key here is a String, while put and get take any Object, so only entries with String
        // keys can be removed through this method.
        return map.remove(key);
    }

    @Override
    public synchronized Object put(Object key, Object value) {
        // Returns the previous value for the key, or null if there was none. HashMap also accepts
        // null keys and values.
        return map.put(key, value);
    }

    /**
     * Returns a copy of the cached accounts.
     */
    public synchronized Collection accounts() {
        // The copy is taken under the lock, so callers can iterate it while other threads put or
        // remove entries.
        return new ArrayList<Object>(map.values());
    }
}
