/*
 * Pushes one locally changed notification or notification type to the server. kind 0 handles
 * notification types, and any other value handles notifications. compute looks up the cached old
 * object by the item key, lets updateFlags classify the change, and sends the matching PUT with
 * retries. Before each request it sets messageResId, which onError later shows as a toast when the
 * failure is not recoverable.
 */
package notification;

import com.sap.sports.teamone.R;
import app.core.AppBootstrap;
import app.sync2.SingleObjectSyncTask;
import app.teamone.parsers.SyncLoader;

import com.sap.sports.mobile.android.sync.OutboundAbortedException;
import com.sap.sports.teamone.v2.notification.Notification;
import com.sap.sports.teamone.v2.notification.NotificationType;

import app.account.AccountRecord;
import app.account.server.Account2;
import app.account.server.NavigationHolder;

import java.util.List;

public final class NotificationSyncOperation extends SingleObjectSyncTask {
    /**
     * Indexed by a type's status masked to two bits, so status 1 sends mute, while both 2 and 3
     * send on.
     */
    public static final String[] SEND_STATUS_VALUES = {"off", "mute", "on", "on"};
    public final int kind;
    /**
     * Stays 0 until compute reaches a request, so errors raised before that point show no toast.
     */
    public int messageResId;

    private void clearState() {
    }

    private void releaseResources() {
    }

    public NotificationSyncOperation(Account2 account2, String str, String str2, byte b, int i) {
        super(b, account2, str, str2);
        this.kind = i;
    }

    /**
     * Both branches behave alike: they show a toast only when a message was chosen and
     * isRecoverable reports false.
     */
    @Override
    public final void onError() {
        switch (this.kind) {
            case 0:
                if (this.messageResId != 0 && !isRecoverable()) {
                    AppBootstrap.showToast(this.messageResId);
                    return;
                }
                return;
            default:
                if (this.messageResId != 0 && !isRecoverable()) {
                    AppBootstrap.showToast(this.messageResId);
                    return;
                }
                return;
        }
    }

    @Override
    public final void onSuccess() {
    }

    @Override
    public final Object compute() throws OutboundAbortedException {
        switch (this.kind) {
            case 0:
                // Nothing is sent when loadFromCache returns false; the method then returns null.
                if (loadFromCache()) {
                    NotificationTypeStore store = (NotificationTypeStore) this.persistence;
                    String key = this.itemKey;
                    // oldObject is taken from the type store by id, and it stays null when no
                    // cached type matches the key.
                    this.oldObject = store.findTypeById(key);
                    updateFlags();
                    int flags = this.flags;
                    // Flag 1 is rejected as an insert and flag 2 as a delete, judging by their
                    // messages; only flag 3 sends a request, and any other value sends nothing.
                    if (flags == 1) {
                        throw new OutboundAbortedException("Insert operation for notification types not supported");
                    }
                    if (flags == 2) {
                        throw new OutboundAbortedException("Delete operation for notification types not supported");
                    }
                    if (flags == 3) {
                        this.messageResId = R.string.notification_type_changed;
                        // Example: key abc with status 6 gives 6 & 3 = 2, which makes the path
                        // /m/nms/v1/notificationType/abc/sendStatus/on.
                        String path = new StringBuilder("/m/nms/v1/notificationType/").append(key).append("/sendStatus/")
                                .append(SEND_STATUS_VALUES[3 & ((NotificationType) this.newObject).status]).toString();
                        NavigationHolder.instance.client.executeWithRetry(this.session, "PUT", path, null);
                    }
                }
                return null;
            default:
                if (loadFromCache()) {
                    List list = (List) ((NotificationStore) this.persistence).load();
                    String key = this.itemKey;
                    Notification notification = null;
                    // A null key or a null cached list leaves the old notification null; otherwise
                    // the first notification whose id equals the key is used.
                    if (key != null && list != null) {
                        for (Notification candidate : (List<Notification>) list) {
                            if (key.equals(candidate.notificationId)) {
                                notification = candidate;
                                break;
                            }
                        }
                    }
                    this.oldObject = notification;
                    updateFlags();
                    int flags = this.flags;
                    if (flags == 1) {
                        throw new OutboundAbortedException("Insert operation for notifications not supported");
                    }
                    Account2 session = this.session;
                    // Flag 2 sends a delete request and flag 3 sends a read or unread request; any
                    // other value sends nothing.
                    if (flags != 2) {
                        if (flags == 3) {
                            this.messageResId = R.string.notification_read_changed;
                            // Example: key 42 with newObject marked read gives
                            // /m/nms/v1/notification/42/read.
                            String path = new StringBuilder("/m/nms/v1/notification/").append(key)
                                    .append(((Notification) this.newObject).read ? "/read" : "/unread").toString();
                            NavigationHolder.instance.client.executeWithRetry(session, "PUT", path, null);
                            // Read here: the reference's status-bar entry goes, as a sync would remove it.
                            if (((Notification) this.newObject).read) {
                                SyncLoader.cancelStatusBarEntry((AccountRecord) session, (Notification) this.newObject);
                            }
                        }
                    } else {
                        // Deletion is also sent as a PUT, to the item's /delete path.
                        this.messageResId = R.string.notification_deleted;
                        String path = "/m/nms/v1/notification/" + key + "/delete";
                        NavigationHolder.instance.client.executeWithRetry(session, "PUT", path, null);
                    }
                }
                return null;
        }
    }
}
