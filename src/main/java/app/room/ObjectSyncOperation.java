/*
 * Sends one queued local change to the server, choosing the request by kind: room changes, marking
 * or deleting all notifications, or the device's push subscription. Each branch does its work only
 * when loadFromCache returns true. It then uses itemKey, session, newObject and, for rooms,
 * oldObject and flags. All requests go through the shared client's executeWithRetry, and every
 * branch returns null.
 */
package app.room;

import app.account.AccountRecord;
import app.account.server.Account2;
import app.account.server.NavigationHolder;
import app.sync2.SingleObjectSyncTask;
import app.sync3.SyncHelper;
import app.teamone.parsers.SyncLoader;

import com.sap.sports.mobile.android.sync.OutboundAbortedException;
import com.sap.sports.teamone.v2.notification.Notification;
import com.sap.sports.teamone.v2.room.Room;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Objects;
import java.util.LinkedList;
import java.util.List;

import notification.NotificationStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Outbound sync task for a room (kind 0), the mark-all of the notifications (kind 1) or the push
 * notification subscription of the device (kind 2).
 */
public final class ObjectSyncOperation extends SingleObjectSyncTask {
    /** 0 room, 1 markNotifications, 2 notificationSub. */
    public final int kind;

    /**
     * kind is not checked, so any value other than 0 or 1 runs the subscription branch.
     */
    public ObjectSyncOperation(Account2 account, String cacheName, String itemKey, byte mode, int kind) {
        super(mode, account, cacheName, itemKey);
        this.kind = kind;
    }

    @Override
    public final Object compute() throws OutboundAbortedException, JSONException, UnsupportedEncodingException {
        switch (kind) {
            case 0:
                if (loadFromCache()) {
                    // The stored room is read before updateFlags runs. It is null when the room is
                    // not in the local list.
                    oldObject = ((RoomRepository) persistence).findRoom(itemKey);
                    updateFlags();

                    // 1 = insert, 2 = delete, 3 = update; the app changes the members of a room, reads
                    // it (its badge goes to 0) and leaves it; rooms are made by the server, so a room
                    // missing from the local list only takes its place there
                    String path = "/sap/sports/pe/api/messaging/v2/service/rest/messaging/room/" + itemKey;
                    // flags 1 (insert) sends nothing.
                    if (flags == 2) {
                        NavigationHolder.instance.client.executeWithRetry(session, "DELETE", path);
                    }
                    if (flags == 3) {
                        Room room = (Room) newObject;
                        // Example: a stored badge of 4 and a new badge of 0 send messagesViewed.
                        // If both badges are 0, nothing is sent.
                        if (room.badgeCount == 0 && ((Room) oldObject).badgeCount > 0) {
                            // the user has seen the room's messages: they no longer count as unread
                            NavigationHolder.instance.client.executeWithRetry(session, "PUT", path + "/messagesViewed");
                        }
                        // Objects.equals also accepts null member lists. The whole current list is
                        // sent, not the difference, and it can go out in the same run as the
                        // messagesViewed request.
                        if (!Objects.equals(room.currentMembers, ((Room) oldObject).currentMembers)) {
                            JSONObject json = new JSONObject();
                            json.put("members", new JSONArray(room.currentMembers));
                            NavigationHolder.instance.client.executeWithRetry(session, "PUT", path + "/members", json.toString());
                        }
                    }
                }
                return null;
            case 1:
                if (loadFromCache()) {
                    // The marker marks all notifications read; a queued null deletes them all.
                    String path = newObject != null ? "/m/nms/v1/notifications/read" : "/m/nms/v1/notifications/delete";
                    // Both requests are PUTs with no body.
                    NavigationHolder.instance.client.executeWithRetry(session, "PUT", path, null);

                    // The stored notifications follow the server: all read, or none left; their
                    // status-bar entries go with them.
                    NotificationStore store = (NotificationStore) SyncHelper.getOrCreatePersistenceObject(session, "notification");
                    // Locks the shared store so the load and the rewrite below cannot interleave
                    // with other code that locks it.
                    synchronized (store) {
                        List<Notification> list = (List<Notification>) store.load();
                        LinkedList<Notification> marked = new LinkedList<>();
                        if (list != null) {
                            for (Notification notification : list) {
                                if (!notification.read) {
                                    // Only unread notifications have their status-bar entries
                                    // cancelled, whether the batch is being marked read or
                                    // deleted.
                                    SyncLoader.cancelStatusBarEntry((AccountRecord) session, notification);
                                }
                                if (newObject != null) {
                                    // Read copies are stored, and the loaded objects stay
                                    // unchanged.
                                    Notification copy = new Notification(notification);
                                    copy.read = true;
                                    marked.add(copy);
                                }
                            }
                        }
                        // For deletion, marked stays empty, so an empty list is saved and the key
                        // remains. Example: 3 notifications with 1 unread give 1 cancelled entry
                        // and then either 3 read copies or an empty list.
                        store.save(marked);
                    }
                }
                return null;
            default:
                if (loadFromCache()) {
                    // The item key is the subscription id, "<provider>:<token>"; a queued null
                    // ends the subscription. The server addresses its pushes to the app's own
                    // account id, which FcmListenerService checks.
                    String path = "/m/nms/v1/subscription/" + URLEncoder.encode(itemKey, "UTF-8");
                    String body = new JSONObject().put("clientAccountId", session.accountId).toString();
                    if (newObject == null) {
                        // Ending a subscription drops the body built above and sends a PUT to the
                        // delete path instead.
                        path = path + "/delete";
                        body = null;
                    }
                    NavigationHolder.instance.client.executeWithRetry(session, "PUT", path, body);
                }
                return null;
        }
    }
}
