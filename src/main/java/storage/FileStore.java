/*
 * Keeps objects as files named by their key in one directory, and routes reads, writes and deletes
 * through the memory cache when one is set. A read checks the cache, then the file, and fills the
 * cache when the file holds an object. Writes and deletes update the file and the cache together.
 * The synchronized methods lock the store instance, so cache and file change together for a key.
 * get, put, remove and entryCount simply call read, write, delete and count.
 */
package storage;

import file.cache.MemoryCache;

import java.io.File;
import java.util.LinkedList;

/**
 * Store of objects kept one file per key in its own directory, with an optional memory cache in
 * front. Subclasses decide how an object is written to and read from its file.
 */
public abstract class FileStore {
    public final File directory;
    public final MemoryCache cache;

    /**
     * @param dir the parent directory.
     * @param name the name of the store directory below {@code dir}.
     * @param cache the memory cache in front of the files, or null for none.
     */
    public FileStore(File dir, String name, MemoryCache cache) {
        this.directory = new File(dir, name);
        this.cache = cache;
        // The directory is made here once, and write makes it again if it has been removed.
        directory.mkdirs();
    }

    /**
     * Writes {@code object} to {@code file}.
     */
    public abstract void write(File file, Object object);

    /**
     * Reads the object stored in {@code file}, or null.
     */
    public abstract Object read(File file);

    public final File getFile(String key) {
        // The key becomes the file name as is, so it must be a valid file name without path
        // separators.
        return new File(directory, key);
    }

    /**
     * Returns the object stored under {@code key}, from the memory cache if it holds it, or null.
     */
    public final synchronized Object read(String key) {
        if (cache != null) {
            Object object = cache.get(key);
            // A null from the cache counts as a miss, so the cache never serves a null value.
            if (object != null) {
                return object;
            }
        }
        File file = getFile(key);
        if (!file.exists()) {
            // A missing file returns null without calling the subclass read.
            return null;
        }
        Object object = read(file);
        // Only non-null results are cached, so a file that reads as null is read again on the next
        // call.
        if (object != null && cache != null) {
            cache.put(key, object);
        }
        return object;
    }

    /**
     * Stores {@code object} under {@code key}, in the file and in the memory cache.
     */
    public final synchronized void write(Object object, String key) {
        // A wipe of the local data removes the directory; the store makes it again.
        directory.mkdirs();
        // The file is written before the cache. If the subclass write throws, the cache keeps its
        // old value.
        write(getFile(key), object);
        if (cache != null) {
            cache.put(key, object);
        }
    }

    /**
     * Removes the object stored under {@code key} from the memory cache and deletes its file.
     */
    public final synchronized void delete(String key) {
        if (cache != null) {
            cache.remove(key);
        }
        // The cache entry is removed before the file. A key with no file raises no error.
        getFile(key).delete();
    }

    public final Object get(String key) {
        return read(key);
    }

    public final void put(Object object, String key) {
        write(object, key);
    }

    public final void remove(String key) {
        delete(key);
    }

    /** False for a null key, as contains: a person without a picture has none cached. */
    public final synchronized boolean isCached(String key) {
        // Only the memory cache is checked, so a key stored only as a file counts as not cached.
        return key != null && cache != null && cache.contains(key);
    }

    /** False for a null key: an object that has no id yet (e.g. a picture not known yet) is not stored. */
    public final synchronized boolean contains(String key) {
        // For example, a key evicted from memory but still on disk gives true here and false from
        // isCached.
        return key != null && (isCached(key) || getFile(key).exists());
    }

    /**
     * Returns the keys of all stored files.
     */
    public final synchronized LinkedList<String> keys() {
        LinkedList<String> keys = new LinkedList<String>();
        // File.list returns null when the directory is missing or cannot be read, which gives an
        // empty list.
        String[] names = directory.list();
        if (names != null) {
            for (String name : names) {
                keys.add(name);
            }
        }
        return keys;
    }

    public final synchronized int count() {
        // Counts the files on disk, not the cache entries.
        String[] names = directory.list();
        return names == null ? 0 : names.length;
    }

    public final int entryCount() {
        return count();
    }

    /**
     * Empties the memory cache and deletes all stored files.
     */
    public final synchronized void clear() {
        // The cache is emptied before the files are deleted. The directory itself stays.
        close();
        for (String key : keys()) {
            getFile(key).delete();
        }
    }

    /**
     * Empties the memory cache; the files stay.
     */
    public final synchronized void close() {
        if (cache != null) {
            cache.evictAll();
        }
    }
}
