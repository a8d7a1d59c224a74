/*
 * Turns each incoming Firebase data message into a local notification or a queued background sync
 * for one account. onMessageReceived checks the payload in order (data map, messageType,
 * clientAccountId), looks the account up in AccountCache, and stops at the first missing value,
 * unknown account or account whose state is 500 or more. A locked account gets a sign-in
 * notification and nothing else. Otherwise messageType "1" to "5" picks a sync worker to enqueue
 * or, for "2", a notification built from a cached feed item. onNewToken passes a refreshed device
 * token on, and parseLong reads timestamps with 0 for absent or malformed values.
 */
package com.sap.sports.teamone.base.messaging;

import app.feed.CollectionUtils;
import app.feed.FeedTagBuilder;

import app.util.Logger;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import app.account.AccountCache;
import app.account.AccountRecord;

import app.push.PushNotificationProcessor;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.sap.sports.teamone.R;
import com.sap.sports.teamone.base.logon.NavigationActivity;
import com.sap.sports.teamone.v2.feed.FeedItem;
import com.sap.sports.teamone.v2.room.Room;
import com.sap.sports.teamone.v2.sync.NotificationConfigSyncWorker;
import com.sap.sports.teamone.v2.sync.NotificationSyncWorker;
import com.sap.sports.teamone.v2.sync.RoomFeedSyncWorker;
import com.sap.sports.teamone.v2.sync.RoomListSyncWorker;
import com.sap.sports.teamone.v2.sync.SyncWorker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import notification.RoomRemover;

import org.joda.time.Duration;
import org.joda.time.format.PeriodFormat;

import app.feed.ui.FeedCacheEntry;

import app.room.RoomRepository;

public class FcmListenerService extends FirebaseMessagingService {

    public static final int DEFAULT_VALUE = 0;

    /**
     * Logs the creation and destruction of each service instance, which traces the service's
     * lifecycle around message delivery.
     */
    @Override
    public final void onCreate() {
        super.onCreate();

        Logger.info(getClass(), "Create new instance: FcmListenerService");
    }

    @Override
    public final void onDestroy() {
        Logger.info(getClass(), "Destroy instance: FcmListenerService");

        super.onDestroy();
    }

    // Handles an incoming FCM message.
    @Override // com.google.firebase.messaging.FirebaseMessagingService
    public final void onMessageReceived(RemoteMessage remoteMessage) {

        // The priority is only logged; it does not change how the message is handled below.
        int priority = remoteMessage.getPriority();

        Logger.info(getClass(), "onMessageReceived: remote message of prio " + priority);

        Map<String, String> data2 = remoteMessage.getData();
        // Without a data map there is no message type or account to route on, so the message is
        // dropped.
        if (data2 == null) {
            Logger.warn(PushNotificationProcessor.class, "Message data is missing");
            return;
        }
        // Every key and value of the payload is logged, but only when debug logging is on, so the
        // loop costs nothing otherwise.
        if (Logger.isDebugEnabled()) {
            for (String name : data2.keySet()) {
                String value2 = data2.get(name);
                Logger.debug(PushNotificationProcessor.class, name + " -> " + value2);
            }
        }
        // messageType selects the switch branch below; without it nothing else in the payload can
        // be interpreted.
        String messageType = data2.get("messageType");
        if (messageType == null) {
            Logger.warn(PushNotificationProcessor.class, "Message type is missing");
            return;
        }
        String accountId = data2.get("clientAccountId");
        if (accountId == null) {
            Logger.info(PushNotificationProcessor.class, "Account id is missing");
            return;
        }
        // A clientAccountId that is not in the cache ends processing here.
        AccountRecord account = (AccountRecord) AccountCache.instance.findById(accountId);
        if (account == null) {
            Logger.info(PushNotificationProcessor.class, "Account not found: " + accountId);
            return;
        }
        AccountCache.instance.dump(account);
        // State 499 passes this check and 500 or more stops processing; baseUrl holds the account
        // id and is the key for notification ids, intent extras and worker queues below.
        boolean hasValidInstanceType = account.state < 500;
        String baseUrl = account.accountId;
        if (!hasValidInstanceType) {
            Logger.info(PushNotificationProcessor.class, "Account is not valid: " + baseUrl);
            return;
        }
        String timestampStr = data2.get("timestamp");
        // parseLong maps malformed text to 0, so "abc" and a missing key both give 0, while "1234"
        // gives 1234.
        long timestamp = timestampStr == null ? 0 : parseLong(timestampStr);
        String postedAtStr = data2.get("postedAt");
        long postedAt = postedAtStr == null ? 0 : parseLong(postedAtStr);
        // A locked account is not synced; it gets a notification prompting sign-in, and the method
        // returns after posting it.
        if (account.isLocked()) {
            Logger.info(PushNotificationProcessor.class, "Account is locked: " + baseUrl);
            if (Logger.isDebugEnabled()) {
                Logger.debug(RoomRemover.class, "Creating toolbar notification for account: " + baseUrl);
            }
            // The id depends only on the account, so repeated pushes for the same locked account
            // replace one notification instead of stacking; it is also the PendingIntent request
            // code, keeping each account's intent separate.
            int id = baseUrl.hashCode();
            // The text is the auth message plus a newline and the display label, falling back to
            // the username when no label is set.
            String text = app.sync.SyncManagerBase.appContext.getString(R.string.auth_message_short) + '\n' + (account.displayLabel != null ? account.displayLabel : account.username);
            Intent intent = new Intent(app.sync.SyncManagerBase.appContext, NavigationActivity.class);
            intent.putExtra("accountId", baseUrl);
            intent.putExtra("reason", "notification");
            // FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent with the same
            // request code, and FLAG_IMMUTABLE keeps them from being altered by the notification
            // system.
            PendingIntent contentIntent = PendingIntent.getActivity(app.sync.SyncManagerBase.appContext, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
            style.setBigContentTitle(account.tenantName);
            style.bigText(text);
            // The notification is posted on the "Account" channel.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(app.sync.SyncManagerBase.appContext, "Account");
            builder.setContentTitle(account.tenantName);
            builder.setContentText(text);
            // The push's timestamp becomes the notification's displayed time.
            builder.setWhen(timestamp);
            builder.setSmallIcon(R.drawable.ic_notification);
            builder.setStyle(style);
            // Auto-cancel removes the notification once the user taps it.
            builder.setAutoCancel(true);
            builder.setColor(ContextCompat.getColor(app.sync.SyncManagerBase.appContext, R.color.teamone_blue));
            Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            builder.setSound(sound);
            builder.setContentIntent(contentIntent);
            Notification notification = builder.build();
            app.sync.SyncManagerBase.notificationManager.notify(id, notification);
            return;
        }
        // All three ids are optional in the payload; each case checks the ones it needs.
        String appParameter = data2.get("roomId");
        String appParameter2 = data2.get("messageId");
        String appParameter3 = data2.get("notificationId");
        Logger.info(PushNotificationProcessor.class, "Processing push notification");
        Logger.info(PushNotificationProcessor.class, "Message Type:   " + messageType);
        Logger.info(PushNotificationProcessor.class, "AccountId:      " + baseUrl);
        Logger.info(PushNotificationProcessor.class, "Timestamp:      " + Logger.formatTime(timestamp));
        Logger.info(PushNotificationProcessor.class, "Posted At:      " + Logger.formatTime(postedAt));
        // The delay is only logged for a positive timestamp because 0 means it was absent; a push
        // sent five seconds ago prints a five-second period.
        if (timestamp > 0) {
            Logger.info(PushNotificationProcessor.class, "PUSH DELAY:     " + PeriodFormat.getDefault().print(new Duration(timestamp, System.currentTimeMillis()).toPeriod()));
        }
        if (appParameter != null) {
            Logger.info(PushNotificationProcessor.class, "RoomId:         " + appParameter);
        }
        if (appParameter2 != null) {
            Logger.info(PushNotificationProcessor.class, "FeedId:         " + appParameter2);
        }
        if (appParameter3 != null) {
            Logger.info(PushNotificationProcessor.class, "NotificationId :" + appParameter3);
        }
        switch (messageType) {
            // Type 1: when the room is known locally and its cached feed already holds the message
            // (looked up by messageId and timestamp), nothing is done; otherwise, including a
            // missing roomId or unknown room, the room list sync is queued.
            case "1":
                // The null check skips the repository lookup when no roomId was sent.
                if ((appParameter == null ? null : RoomRepository.forAccount(account).findRoom(appParameter)) != null) {
                    FeedCacheEntry feedCacheEntry = FeedCacheEntry.forRoom(account, appParameter);
                    List<FeedItem> feedItem = (List<FeedItem>) feedCacheEntry.load();
                    if (CollectionUtils.findFeedItem(feedItem, appParameter2, null, timestamp) != null) {
                        Logger.warn(PushNotificationProcessor.class, "Ignore chat notification - message already downloaded");
                        break;
                    }
                }
                SyncWorker.enqueueForAccount(RoomListSyncWorker.class, baseUrl);
                break;
            // Type 2 shows a notification for a feed item already in the local cache; it stops
            // quietly when the room, message id or cached item is missing, and when the item has
            // no person id or belongs to the account's own person.
            case "2":
                Room room = appParameter == null ? null : RoomRepository.forAccount(account).findRoom(appParameter);
                if (room == null) {
                    break;
                } else if (appParameter2 == null) {
                    Logger.info(PushNotificationProcessor.class, "FeedId is missing");
                    break;
                } else {
                    FeedCacheEntry feedCacheEntry2 = FeedCacheEntry.forRoom(account, appParameter);
                    List<FeedItem> feedItem2 = (List<FeedItem>) feedCacheEntry2.load();
                    FeedItem feedItem = CollectionUtils.findFeedItem(feedItem2, appParameter2, null, timestamp);
                    if (feedItem == null) {
                        break;
                    } else if (feedItem.personId != null && !feedItem.personId.equals(account.personId)) {
                        if (Logger.isDebugEnabled()) {
                            Logger.debug(PushNotificationProcessor.class, "Creating toolbar reminder for account/room/feed: " + baseUrl + " / " + appParameter + " / " + appParameter2);
                        }
                        if (Logger.isDebugEnabled()) {
                            String tag = FeedTagBuilder.buildTag(baseUrl, feedItem.feedId);
                            Logger.debug(RoomRemover.class, "Creating toolbar notification for account/feed: " + tag);
                        }
                        // Null hashes count as 0, and XOR gives each account and feed pair its own
                        // notification slot, so a repeated push for the same item replaces it;
                        // hashes 6 and 3 give id 5.
                        int id2 = (baseUrl == null ? 0 : baseUrl.hashCode()) ^ (feedItem.feedId == null ? 0 : feedItem.feedId.hashCode());
                        Notification notification2 = RoomRemover.createNotification(account, id2, room, feedItem);
                        app.sync.SyncManagerBase.notificationManager.notify(id2, notification2);
                        break;
                    }
                }
                break;
            // Type 3 queues a feed sync for one room, passing account and room ids as settings;
            // the unique work name is built per account and room, so account a1 and room r7 give
            // RoomFeedSyncWorker-a1-r7.
            case "3":
                Room room2 = appParameter == null ? null : RoomRepository.forAccount(account).findRoom(appParameter);
                if (room2 == null) {
                    Logger.info(PushNotificationProcessor.class, "Room not found");
                    break;
                } else {
                    String roomId = room2.roomId;
                    String str = "RoomFeedSyncWorker-" + baseUrl + "-" + roomId;
                    HashMap<String, String> settings = new HashMap<>();
                    settings.put("accountId", baseUrl);
                    settings.put("roomId", roomId);
                    SyncWorker.enqueueUniqueWork(RoomFeedSyncWorker.class, str, baseUrl, settings);
                    break;
                }
            // Types 4 and 5 queue notification sync and notification config sync for the account;
            // they use no other payload values.
            case "4":
                SyncWorker.enqueueForAccount(NotificationSyncWorker.class, baseUrl);
                break;
            case "5":
                SyncWorker.enqueueForAccount(NotificationConfigSyncWorker.class, baseUrl);
                break;
            // Unknown types are only logged, and execution still reaches the exit log below.
            default:
                Logger.warn(PushNotificationProcessor.class, "Message type is unknown: " + messageType);
                break;
        }
        Logger.info(PushNotificationProcessor.class, "Exit push notification processing");
    }

    // Receives a new FCM device token.
    @Override // com.google.firebase.messaging.FirebaseMessagingService
    public final void onNewToken(String deviceToken) {

        Logger.info(getClass(), "onNewToken: received FCM device token " + CollectionUtils.abbreviate(deviceToken));

        CollectionUtils.updateFcmDeviceToken(null, deviceToken);
    }

    /**
     * Returns 0 for any text Long.parseLong rejects, such as "12a" or a value beyond the long
     * range, so a bad field never throws out of message handling.
     */
    private static long parseLong(String value) {
        long result = 0;
        try {
            result = Long.parseLong(value);
        } catch (Exception e) {
            /* ignore */
        }
        return result;
    }
}
