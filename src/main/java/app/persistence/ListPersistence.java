/*
 * Extends single-value persistence to lists and turns a sync's ChangeSet into the stored list.
 * applyChanges either merges, joining the kept, updated and created items, or replaces the list
 * with the fetched one. In both cases it sorts through finish and the sortItems hook, records the
 * list in changeSet.result and writes it through persist.
 */
package app.persistence;

import app.account.server.Account2;

import java.util.LinkedList;
import java.util.List;

/**
 * Persistence of a list of business objects of an account (e.g. the rooms, the persons, the
 * messages of a room). A sync hands it the differences it found as a ChangeSet.
 */
public abstract class ListPersistence extends FileMetadataHandle {

    public ListPersistence(Account2 record) {
        super(record);
    }

    /** Hook: brings the list into its order; the given list is kept as is by default. */
    public List sortItems(List items) {
        return items;
    }

    /** Sorts the list with sortItems; null stays null. */
    public final List finish(List items) {
        return items == null ? null : sortItems(items);
    }

    /** Hook for merging syncs: the list after the changes, from the kept, updated and created items. */
    public List mergeItems(ChangeSet changeSet) {
        // Deleted items are never added, so they drop out. The join order (kept, updated, created)
        // only survives when sortItems keeps lists as they are.
        LinkedList items = new LinkedList();
        if (changeSet.kept != null) {
            items.addAll(changeSet.kept);
        }
        if (changeSet.updated != null) {
            items.addAll(changeSet.updated);
        }
        if (changeSet.created != null) {
            items.addAll(changeSet.created);
        }
        return finish(items);
    }

    /** Hook: writes the resulting list (changeSet.result) and returns it. */
    public List persist(ChangeSet changeSet) {
        // Depends on applyChanges having set result first. A null result deletes the stored list.
        return (List) save(changeSet.result);
    }

    /** Applies the changes of a sync: computes the resulting list, persists it and returns it. */
    public final List applyChanges(ChangeSet changeSet) {
        // Example: a non-merging sync whose fetched list is null yields a null result, and persist
        // then removes the stored value.
        changeSet.result = changeSet.merge ? mergeItems(changeSet) : finish(changeSet.newItems);
        return persist(changeSet);
    }
}
