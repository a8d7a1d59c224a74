/*
 * Holds the outcome of comparing a stored list with a freshly fetched one: both lists, the merge
 * flag, the deleted, created, updated and kept items, the stored items paired with the updates,
 * and the resulting list. Any of these lists may be null. The hasChanges methods treat null and
 * empty lists alike. Only deleted, created and updated items count, so a change set with nothing
 * but kept items reports no change.
 */
package app.persistence;

import java.util.List;

/**
 * The differences between the stored list and the list a sync fetched (PersistenceSyncTask.diff).
 */
public final class ChangeSet {
    /** The stored list and the fetched list. */
    public List oldItems;
    public List newItems;

    /** True for merging syncs, which keep stored items the fetched list lacks. */
    public boolean merge;

    public List deleted;
    public List created;
    /** Updated items, each with the stored item it replaces at the same position in previous. */
    public List updated;
    public List previous;
    /**
     * Kept items are read only by ListPersistence.mergeItems, and only when merge is set.
     */
    public List kept;

    /** The list after the changes (ListPersistence.applyChanges). */
    public List result;

    public static boolean hasChanges(List items) {
        return items != null && !items.isEmpty();
    }

    public boolean hasChanges() {
        return hasChanges(deleted) || hasChanges(created) || hasChanges(updated);
    }

    @Override
    public String toString() {
        return "ChangeSet deleted=" + size(deleted) + ", created=" + size(created) + ", updated=" + size(updated)
                + ", kept=" + size(kept);
    }

    /**
     * Counting null as 0 lets toString run before the lists are filled.
     */
    private static int size(List items) {
        return items == null ? 0 : items.size();
    }
}
