package file.cache;

import android.graphics.Bitmap;

import java.util.LinkedHashMap;
import java.util.Map;

public final class LruMemoryCache implements MemoryCache {
    public final LinkedHashMap map;
    public int size;

    public final int maxSize;
    /* 0: bitmaps sized in 512-byte blocks, 1: every entry counts as one */
    public int sizeStrategy;

    /**
     * @param maxSize the maximum number of entries in the cache.
     */
    public LruMemoryCache(int maxSize) {
        // Both public constructors delegate here and only then pick the size strategy, so sizeOf
        // is never called before sizeStrategy is set.
        this(maxSize, (byte) 0);
        sizeStrategy = 1;
    }

    /**
     * @param maxSizeInBytes the maximum total allocation size of the cached bitmaps,
     *     in bytes; it is rounded up to 512-byte blocks.
     */
    public LruMemoryCache(long maxSizeInBytes) {
        // Rounds up to whole 512-byte blocks, so 1025 bytes gives (1025 + 511) >> 9 = 3 blocks; a
        // budget that exceeds the int range after the shift is truncated by the cast.
        this((int)((maxSizeInBytes + 511L) >> 9), (byte) 0);
        sizeStrategy = 0;
    }

    public LruMemoryCache(int maxSize, byte ignored) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException();
        }
        this.maxSize = maxSize;
        // Access order is on (third argument true), so each get moves an entry to the tail and
        // iteration starts at the least recently used entry.
        this.map = new LinkedHashMap<Object, Object>(0, 0.75f, true);
    }

    /**
     * Returns the size of the entry for {@code key} and {@code value}: the bitmap's
     * allocation size in 512-byte blocks, or 1 when every entry counts as one.
     *
     * <p>An entry's size must not change while it is in the cache.
     */
    public int sizeOf(Object key, Object value) {
        switch (sizeStrategy) {
            case 0: {
                int shift = 9;
                Bitmap bitmap = (Bitmap) value;
                // Uses the allocation size in the same 512-byte blocks as the budget; a bitmap of
                // 100 bytes still counts as one block.
                return (int) ((bitmap.getAllocationByteCount() + 511L) >> shift);
            }
            default:
                return 1;
        }
    }

    @Override
    public void evictAll() {
        // Resets the size together with the map so the running total matches the now empty map.
        synchronized (this) {
            size = 0;
            map.clear();
        }
    }

    @Override
    public boolean contains(Object key) {
        if (key == null) {
            throw new IllegalArgumentException();
        }
        synchronized (this) {
            return map.containsKey(key);
        }
    }

    @Override
    public Object get(Object key) {
        if (key == null) {
            throw new IllegalArgumentException();
        }
        synchronized (this) {
            return map.get(key);
        }
    }

    /**
     * Caches {@code value} for {@code key}, then evicts the eldest entries
     * while the cache is above its maximum size.
     *
     * @return the previous value mapped by {@code key}.
     */
    @Override
    public Object put(Object key, Object value) {
        if (key == null || value == null) {
            throw new IllegalArgumentException();
        }

        Object previous;
        synchronized (this) {
            // Adds the new size before the map put and subtracts the replaced value afterwards, so
            // replacing a key changes size by the difference only.
            size += sizeOf(key, value);
            previous = map.put(key, value);
            if (previous != null) {
                size -= sizeOf(key, previous);
            }
            // Runs inside the same lock as the put, so no reader ever sees the cache above its
            // budget.
            trimToSize(maxSize);
        }

        return previous;
    }

    /**
     * Remove the eldest entries until the total of remaining entries is at or
     * below the requested size. If the size bookkeeping is inconsistent, the
     * cache is cleared and an IllegalStateException is thrown.
     *
     * @param maxSize the maximum size of the cache before returning. May be -1
     *     to evict even 0-sized elements.
     */
    public final void trimToSize(int maxSize) {
        // Called from put while holding the lock, but it takes no lock of its own; callers from
        // outside must synchronize on this cache.
        while (true) {
            Object key;
            Object value;
            // A negative size, or a nonzero size with no entries, means some entry changed size
            // while cached; the cache is reset so later puts start from a consistent zero.
            if (size < 0 || (map.isEmpty() && size != 0)) {
                size = 0;
                map.clear();
                throw new IllegalStateException();
            }

            if (size <= maxSize) {
                return;
            }

            Map.Entry<Object, Object> toEvict = null;
            // The first entry in access order is the least recently used one, so it is the one
            // evicted.
            for (final Map.Entry<Object, Object> entry : ((LinkedHashMap<Object, Object>) map).entrySet()) {
                toEvict = entry;
                break;
            }

            // Only reached when the map is empty with size 0 and maxSize is negative, such as -1;
            // returns instead of looping forever.
            if (toEvict == null) {
                return;
            }

            key = toEvict.getKey();
            value = toEvict.getValue();
            map.remove(key);
            size -= sizeOf(key, value);
        }
    }

    @Override
    public Object remove(String key) {
        if (key == null) {
            throw new IllegalArgumentException();
        }

        Object previous;
        synchronized (this) {
            // The size is reduced only when an entry was actually present, so removing a missing
            // key leaves the total unchanged.
            previous = map.remove(key);
            if (previous != null) {
                size -= sizeOf(key, previous);
            }
        }

        return previous;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
