package file.cache;

/**
 * A memory cache that can be used to cache, retrieve, and remove objects.
 */
public interface MemoryCache {

    /**
     * Clear the cache.
     */
    void evictAll();

    /**
     * Check if the cache contains an object associated with the given key.
     *
     * @param key the key to check.
     *
     * @return true if the key was found in the cache, false if not.
     */
    boolean contains(Object key);

    /**
     * Gets an object from the cache.
     *
     * @param key the key of the object to be returned.
     *
     * @return the object stored in the cache.
     */
    Object get(Object key);

    /**
     * Remove the object stored in the cache which is associated with the provided key.
     *
     * @param key the key of the object to be removed.
     *
     * @return the previous value mapped by {@code key}.
     */
    Object remove(String key);

    /**
     * Caches {@code value} for {@code key} in memory.
     *
     * @param key the key of the object to put into the cache.
     * @param value the object to put into the cache.
     *
     * @return the previous value mapped by {@code key}.
     */
    Object put(Object key, Object value);
}
