/*
 * Per-account list store of notification types, cached under the key notificationType and kept
 * sorted in their natural order.
 */
package notification;

import com.sap.sports.teamone.v2.notification.NotificationType;

import app.account.server.Account2;
import app.persistence.ListPersistence;

import java.util.Collections;
import java.util.List;

public final class NotificationTypeStore extends ListPersistence {
    @Override
    public final String getCacheKey() {
        return "notificationType";
    }

    @Override
    public final List sortItems(List list) {
        Collections.sort(list);
        return list;
    }

    public NotificationTypeStore(Account2 account2) {
        super(account2);
    }

    /**
     * Loads the list on every call and returns the first type whose id equals the argument; a null
     * id, a null list or no match gives null.
     */
    public final NotificationType findTypeById(String str) {
        List<NotificationType> list = (List) load();
        if (str != null) {
            if (list != null) {
                for (NotificationType notificationType : list) {
                    if (str.equals(notificationType.id)) {
                        return notificationType;
                    }
                }
            }
        }
        return null;
    }
}
