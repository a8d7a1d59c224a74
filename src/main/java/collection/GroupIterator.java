/*
 * Walks a notification group by index through getNotification, from 0 for the first notification
 * up to the number of others.
 */
package collection;

import notification.NotificationGroup;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates the notifications of a group: the first one, then the others.
 */
public final class GroupIterator implements Iterator {
    public final NotificationGroup group;
    public int index;

    public GroupIterator(NotificationGroup group) {
        this.group = group;
    }

    @Override
    public final boolean hasNext() {
        // Example: two others give the indices 0 to 2, and a null others gives only 0.
        return index < 1 + (group.others == null ? 0 : group.others.size());
    }

    @Override
    public final Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return group.getNotification(index++);
    }
}
