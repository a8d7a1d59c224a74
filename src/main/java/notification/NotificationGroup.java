/*
 * Bundles notifications into one group made of a first item plus an optional list of others;
 * groups are ordered by their first notification.
 */
package notification;

import com.sap.sports.teamone.v2.notification.Notification;

import collection.GroupIterator;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class NotificationGroup implements Iterable, Comparable {
    public int count;
    public Notification first;
    public LinkedList others;

    /**
     * Index 0 is the first notification, and index i maps to others at i-1, so index 2 reads
     * others.get(1).
     */
    public final Notification getNotification(int i) {
        if (i == 0) {
            return this.first;
        }
        return (Notification) this.others.get(i - 1);
    }

    /**
     * Returns true as soon as the first notification or any other one is unread; a null others
     * list counts as having no further notifications.
     */
    public final boolean hasUnread() {
        boolean z;
        if (!this.first.read) {
            return true;
        }
        List list = this.others;
        if (list != null) {
            Iterator it = list.iterator();
            while (true) {
                if (!it.hasNext()) {
                    z = false;
                    break;
                } else if (!((Notification) it.next()).read) {
                    z = true;
                    break;
                }
            }
            if (z) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int compareTo(Object obj) {
        return this.first.compareTo(((NotificationGroup) obj).first);
    }

    @Override
    public final Iterator iterator() {
        return new GroupIterator(this);
    }
}
