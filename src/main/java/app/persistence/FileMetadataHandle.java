/*
 * Persists one value of an account in its object store, under the key a subclass supplies through
 * getCacheKey. load reads the value and passes it through the filter hook. save writes the value,
 * or deletes it when given null, and then bumps the version counter and the write time. load, save
 * and getVersion synchronize on the instance, so a caller that locks the instance can load, change
 * and save without another write slipping in between.
 */
package app.persistence;

import app.account.server.Account2;

/**
 * Persistence of one value of an account, kept in the account's object store under the cache key.
 * The list persistences (ListPersistence) build on it.
 */
public abstract class FileMetadataHandle {
    /** The account the value belongs to. */
    public final Account2 record;

    /** Counts the writes, so a sync can tell whether the value was written while it fetched. */
    public long version;

    /** Time of the last write, in milliseconds. */
    public long lastUpdated;

    public FileMetadataHandle(Account2 record) {
        this.record = record;
    }

    /** The key of the value in the account's object store (e.g. "room", "feed-<roomId>"). */
    public abstract String getCacheKey();

    /** Hook: maps a stored value to the value handed out; the stored value by default. */
    public Object filter(Object value) {
        return value;
    }

    /** Reads the stored value from the account. */
    public Object loadFromAccount() {
        return record.objectStore.read(getCacheKey());
    }

    /** Returns the stored value, or null if there is none. */
    public synchronized Object load() {
        return filter(loadFromAccount());
    }

    /** Stores the value; null removes it. Returns the stored value. */
    public synchronized Object save(Object value) {
        if (value == null) {
            // A null value deletes the key rather than storing null, so a later load finds no
            // value at all.
            record.objectStore.delete(getCacheKey());
        } else {
            record.objectStore.write(value, getCacheKey());
        }
        // The counter also moves on a delete, so a removal counts as a write for a sync that
        // compares versions.
        version++;
        lastUpdated = System.currentTimeMillis();
        return value;
    }

    public synchronized long getVersion() {
        return version;
    }

    public long getLastUpdated() {
        return lastUpdated;
    }
}
