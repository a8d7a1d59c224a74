/*
 * Static helpers shared by the feed screens: counting cached media in attachment trees, finding
 * messages, chat partners and room members through the account's person cache, summing badge
 * counts, confirming deletes, and keeping push notification subscriptions in step with the stored
 * FCM device token. The state they use lives outside the class. This includes each AccountRecord's
 * storages, the persistence objects reached through SyncHelper, the default shared preferences,
 * and the badgeUpdateRunning flag that SyncTask uses to keep badge updates from overlapping.
 * updateFcmDeviceToken writes the preference key that loadNotificationSubscription reads when an
 * account's push provider is "fcm".
 */
package app.feed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.ContextThemeWrapper;

import app.account.AccountCache;
import app.account.AccountRecord;
import app.sync.SyncManagerBase;
import app.sync3.SyncHelper;
import app.teamone.parsers.PersonCache;
import app.util.Logger;

import com.sap.sports.teamone.v2.feed.FeedItem;
import com.sap.sports.teamone.v2.feed.FeedItemAttachment;
import com.sap.sports.teamone.v2.notification.NotificationSubscription;
import com.sap.sports.teamone.v2.person.Person;
import com.sap.sports.teamone.v2.room.Room;

import notification.NotificationStore;

import androidx.preference.PreferenceManager;

import app.room.RoomRepository;

import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class CollectionUtils {

	/**
	 * SyncTask sets this with compareAndSet before a badge refresh and clears it afterwards, so a
	 * refresh that finds it already true is skipped rather than queued.
	 */
	public static final AtomicBoolean badgeUpdateRunning = new AtomicBoolean(false);
	
	/**
	 * Counts attachments whose file is in the account's attachment storage, walking attachments of
	 * type 6 recursively through their info package. A null list or null info package contributes
	 * 0, and non-media attachments of other types are ignored.
	 */
	public static int countCachedMedia(AccountRecord ar, List<FeedItemAttachment> list) {
		int n = 0;
		if (list != null)
			for (FeedItemAttachment a : list)
				if (a.isMedia()) {
					if (ar.attachmentStorage.isCached(a.fileId))
						n++;
				} else if (a.attachmentType() == 6) {
					if (a.infoPackage != null)
						n += countCachedMedia(ar, a.infoPackage.attachments);
				}
		return n;
	}
	
	/**
	 * Finds a message in the messenger subsystem.
	 * 
	 * @param items         the messenger subsystem list of FeedItems, must be sorted by descending createdAt date!
	 * @param feedId        the server feedId to be found
	 * @param persistentId  the client persistentId to be found
	 * @param searchCutoffTime  the oldest createdAt time that should be searched
	 * 
	 * @return the matching message, or null if no such message was found
	 */
	public static FeedItem findFeedItem(List<FeedItem> items, String feedId, String persistentId, long searchCutoffTime) {
		// Local items are matched on persistentId, which they hold in feedId; server items are
		// matched on feedId. Because the list is newest first, the scan stops at the first
		// non-matching item older than searchCutoffTime. The match is tested before the cutoff, so
		// an older item that matches is still returned.
		if (items != null)
			for (FeedItem item : items)
				if (item.isLocal ? item.feedId.equals(persistentId) : item.feedId.equals(feedId))
					return item;
				else if (item.createdAt.getMillis() < searchCutoffTime)
					return null;
		return null;
	}
	
	public static int totalBadgeCount(AccountRecord ar) {
		int count = 0;
		// Sums badgeCount over the account's stored rooms (none if the repository yields null) and
		// adds the notification store's unread count. Example: rooms with 2 and 3 plus 4 unread
		// notifications give 9.
		List<Room> rooms = (List<Room>) RoomRepository.forAccount(ar).load();
		if (rooms != null)
			for (Room r : rooms)
				count += r.badgeCount;

		count += ((NotificationStore) SyncHelper.getOrCreatePersistenceObject(ar, "notification")).getUnreadCount();
		return count;
	}
	
	public static Person findPrivateChatPartner(AccountRecord ar, Room r) {
		// Only a private room with exactly two members, one of them the account's own person, has
		// a partner. The other id is looked up in the person cache, which can itself return null.
		if (ar.personId != null
				&& r.isPrivate() && r.currentMembers != null
				&& r.currentMembers.size() == 2 && r.currentMembers.contains(ar.personId)) {
			for (String id : r.currentMembers)
				if (!ar.personId.equals(id))
					return ((PersonCache)SyncHelper.getOrCreatePersistenceObject(ar, "person")).findPerson(id);
		}
		return null;
	}
	
	/**
	 * Keeps the room's member order and skips ids the person cache does not know; the result is
	 * never null, only possibly empty.
	 */
	public static LinkedList<Person> loadRoomMembers(AccountRecord ar, Room r) {
		PersonCache personCache = PersonCache.getPersonCache(ar);
		LinkedList<Person> members = new LinkedList<Person>();
		if (r.currentMembers != null)
			for (String id : r.currentMembers) {
				Person p = personCache.findPerson(id);
				if (p != null)
					members.add(p);
			}
		return members;
	}
	
	public static boolean isNullOrEmpty(List collection) {
		return collection == null || collection.isEmpty();
	}
	
	public static String abbreviate(String s) {
		// Shortens identifiers such as device tokens for logging to their first eight characters
		// plus an ellipsis.
		return s == null ? "(null)" : s.substring(0, 8) + "...";
	}
	
	public static void showDeleteDialog(Context ctx, FeedItem item, AccountRecord ar) {
		// Confirming runs a FeedActionListener with action 0 for the item; cancel has no listener
		// and only closes the dialog.
		new AlertDialog.Builder(new ContextThemeWrapper(ctx, R.style.AlertDialogStyle))
				.setTitle(R.string.confirm_title)
				.setMessage(R.string.confirm_delete)
				.setPositiveButton(R.string.ok, new FeedActionListener(0, item, ar))
				.setNegativeButton(R.string.cancel, null)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.show();
	}
	
	public static void updateFcmDeviceToken(AccountRecord ar, String newToken) {
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SyncManagerBase.appContext);
		String oldToken = prefs.getString("fcmDeviceToken", null);
		
		// When the token is unchanged, including both being null, nothing is stored. Only the
		// given account's FCM subscription is re-registered under the id "fcm:" plus the token.
		if (Objects.equals(newToken, oldToken)) {
			if (ar != null && "fcm".equals(ar.pushProvider)) {
				String nsId = newToken == null ? null : "fcm:" + newToken;
				if (nsId != null)
					SyncHelper.putObject(ar, "notificationSub", nsId, NotificationSubscription.getInstance());
			}
			return;
		}
		
		prefs = PreferenceManager.getDefaultSharedPreferences(SyncManagerBase.appContext);
		SharedPreferences.Editor e = prefs.edit();
		e.putString("fcmDeviceToken", newToken);
		// apply writes asynchronously, and the subscription updates below do not wait for it.
		e.apply();
		
		Logger.i(CollectionUtils.class, "saved fcm device token " + CollectionUtils.abbreviate(newToken));
		
		// Every active FCM account drops the subscription keyed by the old token (by putting null)
		// before adding one under the new token. A null old or new token skips the matching step,
		// so clearing the token only removes subscriptions.
		for (AccountRecord ar2 : (List<AccountRecord>) (List) AccountCache.instance.active())
			if ("fcm".equals(ar2.pushProvider)) {
				String oldNsId = oldToken == null ? null : "fcm:" + oldToken;
				if (oldNsId != null)
					SyncHelper.putObject(ar2, "notificationSub", oldNsId, null);
				String newNsId = newToken == null ? null : "fcm:" + newToken;
				if (newNsId != null)
					SyncHelper.putObject(ar2, "notificationSub", newNsId, NotificationSubscription.getInstance());
			}
	}
	
	public static void loadNotificationSubscription(AccountRecord ar) {
		String nsId = null;
		String nsType = ar.pushProvider;
		if (nsType != null) {
			// The key is the provider name plus "DeviceToken", so provider "fcm" reads the
			// "fcmDeviceToken" value written by updateFcmDeviceToken; with no stored token nothing
			// is registered.
			String deviceToken = PreferenceManager.getDefaultSharedPreferences(SyncManagerBase.appContext).getString(nsType + "DeviceToken", null);
			Logger.i(CollectionUtils.class, "loaded " + nsType + " device token " + CollectionUtils.abbreviate(deviceToken));
			if (nsType != null && deviceToken != null)
				nsId = nsType + ":" + deviceToken;
		}
		if (nsId != null)
			SyncHelper.putObject(ar, "notificationSub", nsId, NotificationSubscription.getInstance());
	}
}
