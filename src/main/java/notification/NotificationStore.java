/*
 * Per-account list store of notifications, cached under the key notification and kept in their
 * natural sort order.
 */
package notification;

import com.sap.sports.teamone.v2.notification.MarkNotifications;
import com.sap.sports.teamone.v2.notification.Notification;

import app.account.AccountRecord;

import app.account.server.Account2;
import app.persistence.ListPersistence;

import java.util.Collections;
import java.util.List;

public final class NotificationStore extends ListPersistence {
    @Override
    public final String getCacheKey() {
        return "notification";
    }

    @Override
    public final List sortItems(List list) {
        Collections.sort(list);
        return list;
    }

    public NotificationStore(Account2 account2) {
        super(account2);
    }

    /**
     * Counts loaded notifications that are not yet read; it reports 0 while MarkNotifications is
     * pending for the account, and also when load returns null.
     */
    public final int getUnreadCount() {
        List<Notification> list;
        int i = 0;
        if (!MarkNotifications.isPending((AccountRecord) this.record) && (list = (List) load()) != null) {
            for (Notification notification : list) {
                if (!notification.read) {
                    i++;
                }
            }
        }
        return i;
    }
}
