/*
 * Builds, posts and cleans up the room notifications. notifyRoom filters out items that need no
 * alert and posts createNotification's result under an id made from the account and feed id
 * hashes. removeStale rebuilds the same ids from a room's cached feed items and cancels the ones
 * still shown. The builders name their channels "App" and "Rooms" by id, so those ids have to
 * match channels made through createChannel. Every method uses the application context and
 * notification manager held in SyncManagerBase.
 */
package notification;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import app.account.AccountRecord;
import app.core.ActivityTracker;
import app.feed.ui.FeedCacheEntry;
import app.sync.SyncManagerBase;
import app.teamone.parsers.PersonCache;

import com.sap.sports.teamone.R;
import com.sap.sports.teamone.base.logon.NavigationActivity;
import com.sap.sports.teamone.v2.application.RoomFeedActivity;
import com.sap.sports.teamone.v2.feed.FeedItem;
import com.sap.sports.teamone.v2.person.Person;
import com.sap.sports.teamone.v2.room.Room;

import java.util.HashSet;
import java.util.List;

/**
 * Helpers for the status bar notifications of the app.
 */
public final class RoomRemover {

    private RoomRemover() {}

    /**
     * Creates the notification channel with the given id, or updates its name and description if
     * it exists.
     *
     * @param nameRes        string resource of the channel name
     * @param descriptionRes string resource of the channel description
     * @param importance     importance of the channel, one of NotificationManager.IMPORTANCE_*
     * @param id             id of the channel
     */
    public static void createChannel(int nameRes, int descriptionRes, int importance, String id) {
        // Names are read from resources on each call, so calling this again for an existing id
        // refreshes the name and description text.
        NotificationChannel channel = new NotificationChannel(id, SyncManagerBase.appContext.getString(nameRes), importance);
        channel.setDescription(SyncManagerBase.appContext.getString(descriptionRes));
        SyncManagerBase.notificationManager.createNotificationChannel(channel);
    }

    /**
     * Creates the notification shown while a sync worker runs in the foreground, in the channel
     * for the background activity of the app.
     */
    public static Notification createSyncNotification() {
        // The channel is given by id and has to match one created through createChannel.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(SyncManagerBase.appContext, "App");
        builder.setContentTitle(SyncManagerBase.appContext.getString(R.string.app_name));
        builder.setSmallIcon(R.drawable.ic_notification);
        // Minimum priority keeps this background notice low on versions that rank notifications by
        // priority instead of by channel importance.
        builder.setPriority(NotificationCompat.PRIORITY_MIN);
        return builder.build();
    }

    /**
     * Creates the status bar notification of a feed item posted in a room, in the channel for the
     * rooms. Its title is the room name as the account sees it, its text the name of the poster and
     * the text of the item. A tap opens the app for the account (NavigationActivity); the room and
     * feed item ids go along as extras roomId and feedId.
     *
     * @param account  the account the feed item was received for
     * @param id       id of the notification, also the request code of its PendingIntent
     * @param room     the room of the feed item
     * @param feedItem the feed item
     */
    public static Notification createNotification(AccountRecord account, int id, Room room, FeedItem feedItem) {
        String title = room.getName(account);
        // If a feed item has no personId, or its person is not in the account's cache, the text
        // gets no name prefix.
        Person person = feedItem.personId == null ? null : PersonCache.getPersonCache(account).findPerson(feedItem.personId);
        // For example, text "Hi" from a cached person named P becomes "P: Hi", and a null text
        // from an unknown poster becomes "".
        String text = feedItem.text == null ? "" : feedItem.text;
        if (person != null) {
            text = person.getName() + ": " + text;
        }
        Intent intent = new Intent(SyncManagerBase.appContext, NavigationActivity.class);
        intent.putExtra("accountId", account.accountId);
        intent.putExtra("roomId", room.roomId);
        intent.putExtra("feedId", feedItem.feedId);
        intent.putExtra("reason", "notification");
        // The notification id also serves as the request code, so each feed item gets its own
        // PendingIntent. FLAG_UPDATE_CURRENT replaces the extras when the same id is used again,
        // and FLAG_IMMUTABLE stops the receiver from changing the intent.
        PendingIntent contentIntent = PendingIntent.getActivity(SyncManagerBase.appContext, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.setBigContentTitle(title);
        style.bigText(text);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(SyncManagerBase.appContext, "Rooms");
        builder.setContentTitle(title);
        builder.setContentText(text);
        // Without a creation time, the builder keeps its default timestamp.
        if (feedItem.createdAt != null) {
            builder.setWhen(feedItem.createdAt.getMillis());
        }
        builder.setSmallIcon(R.drawable.ic_notification);
        builder.setStyle(style);
        // The notification goes away once it is tapped.
        builder.setAutoCancel(true);
        builder.setColor(ContextCompat.getColor(SyncManagerBase.appContext, R.color.teamone_blue));
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        builder.setContentIntent(contentIntent);
        return builder.build();
    }

    /**
     * Removes the status bar notifications of the feed items of a room that are still shown, as
     * the room is open now. Their ids are those createNotification was posted under: the account id
     * hash XOR the feed id hash, a null part counting as 0.
     *
     * @param account the account of the room
     * @param room    the room
     */
    public static void removeStale(AccountRecord account, Room room) {
        // The cache load returns an untyped object, which is cast to the item list. A room with
        // nothing cached has nothing to match.
        List<FeedItem> items = (List<FeedItem>) FeedCacheEntry.forRoom(account, room.roomId).load();
        if (items == null || items.isEmpty()) {
            return;
        }
        // The ids must be built with the same formula as in notifyRoom. If one formula changes and
        // the other does not, shown notifications are no longer found.
        int accountHash = account.accountId == null ? 0 : account.accountId.hashCode();
        HashSet<Integer> ids = new HashSet<>();
        for (FeedItem item : items) {
            ids.add(accountHash ^ (item.feedId == null ? 0 : item.feedId.hashCode()));
        }
        // Only notifications posted by this app are listed here.
        for (StatusBarNotification shown : SyncManagerBase.notificationManager.getActiveNotifications()) {
            // Only untagged notifications are matched, because notifyRoom posts by id without a
            // tag.
            if (shown.getTag() == null && ids.contains(shown.getId())) {
                SyncManagerBase.notificationManager.cancel(shown.getId());
            }
        }
    }

    /**
     * Posts the status bar notification of the newest feed item of a room once a feed sync has
     * brought new items (and their attachments are downloaded), like a feed reminder push: under
     * the account id hash XOR the feed id hash, so a later one for the same item replaces it and
     * removeStale finds it. Nothing is posted for a room without a latest item, for an item of
     * the account's own person, or for the room whose chat is on screen.
     *
     * @param account the account of the room
     * @param room    the room that got new feed items
     */
    public static void notifyRoom(AccountRecord account, Room room) {
        FeedItem latest = room.latestMessage;
        // A null poster is handled like an own post. Calling equals on latest.personId means a
        // null account.personId does not throw.
        if (latest == null || latest.personId == null || latest.personId.equals(account.personId)) {
            return;
        }
        // the room's chat is on screen: its messages are read there
        Activity top = ActivityTracker.currentActivity();
        // All three must match: the activity type, the room and the account. The same room open
        // under another account still gets a notification.
        if (top instanceof RoomFeedActivity && room.roomId.equals(((RoomFeedActivity) top).roomId)
                && account.accountId.equals(((RoomFeedActivity) top).account.accountId)) {
            return;
        }
        // For example, an accountId hash of 12 (binary 1100) and a feedId hash of 10 (binary 1010)
        // give id 6 (binary 0110).
        int id = (account.accountId == null ? 0 : account.accountId.hashCode()) ^ (latest.feedId == null ? 0 : latest.feedId.hashCode());
        SyncManagerBase.notificationManager.notify(id, createNotification(account, id, room, latest));
    }
}
