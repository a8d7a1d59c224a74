/*
 * Fetches one of three backend collections, chosen by kind, and reacts to the change set that a
 * sync of that collection produces. fetchBackendList calls the contacts, heart-rate-zone or
 * notification endpoint and parses the reply into a list of model objects. onSyncResult receives a
 * ChangeSet of deleted, previous, updated and created items. For persons, it keeps the
 * profile-picture storage in step with the list by dropping stale pictures and preloading new
 * ones. For notifications, it posts or cancels status-bar entries under a hash key that is shared
 * with cancelStatusBarEntry, and then starts a SyncTask when anything changed.
 */
package app.teamone.parsers;

import com.sap.sports.teamone.R;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.sap.sports.mobile.android.network.ex.ProcessingException;
import com.sap.sports.teamone.base.logon.NavigationActivity;
import com.sap.sports.teamone.base.util.IconManager;
import com.sap.sports.teamone.v2.healthConnect.HeartRateZone;
import com.sap.sports.teamone.v2.notification.Notification;
import com.sap.sports.teamone.v2.notification.NotificationType;
import com.sap.sports.teamone.v2.person.Person;

import app.account.AccountRecord;
import app.persistence.ChangeSet;
import app.sync.SyncManagerBase;
import app.feed.CollectionUtils;
import app.feed.SyncTask;
import app.util2.IconFactory;
import app.media.FaceCropTask;
import app.account.server.Account2;
import app.account.server.HttpResponse;
import app.account.server.NavigationHolder;
import notification.NotificationTypeStore;
import notification.RoomRemover;
import app.sync3.SyncHelper;
import app.sync2.PersistenceSyncTask;
import app.task.TaskListener;
import app.util.BitmapUtils;
import app.util.Logger;

import java.io.UnsupportedEncodingException;
import java.time.ZoneId;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads collections such as {@link Person}s, heart rate zones and notifications from the backend and handles their changes.
 */
public final class SyncLoader extends PersistenceSyncTask {
    /**
     * Loads the team members
     */
    private static final int PERSON = 0;

    /**
     * Loads the heart rate zones for the current authenticated user
     */
    private static final int HEART_RATE_ZONES = 1;

    /**
     * Loads the notifications
     */
    private static final int NOTIFICATIONS = 2;

    /**
     * The kind of thing to load
     */
    public final int kind;

    /**
     * Creates the heart rate zone loader
     *
     * @param listener the listener to be informed of this task's result
     */
    public SyncLoader(Account2 account, String cacheKey, TaskListener listener) {
        // This is the only constructor that lets the caller pick the cache key; the other two
        // derive the key from kind.
        super(account, cacheKey, listener);
        // The kind is fixed here, so the HEART_RATE_ZONES branches run only for objects built
        // through this constructor or given that kind explicitly.
        this.kind = HEART_RATE_ZONES;
    }

    /**
     * Creates the notification or person list change event loader
     *
     * @param account the account record to request data for
     * @param kind the kind of thing to load
     */
    public SyncLoader(AccountRecord account, int kind) {
        // Delegates with a null listener, so nothing is informed of the task's result.
        this(account, kind, null);
    }

    /**
     * Creates the notification or person list change event loader that informs the listener
     *
     * @param listener the listener to be informed of this task's result, or null
     */
    public SyncLoader(AccountRecord account, int kind, TaskListener listener) {
        // Any kind other than NOTIFICATIONS is stored under the "person" cache key, including
        // HEART_RATE_ZONES. The typed listener selects the list (mode 0) constructor.
        super(account, kind == NOTIFICATIONS ? "notification" : "person", listener);
        // Kept final, because both fetchBackendList and onSyncResult switch on it and must see the
        // same value.
        this.kind = kind;
    }

    @Override
    public final List fetchBackendList() throws ProcessingException, UnsupportedEncodingException, JSONException {
        // The session is used as an Account2 for the requests, while onSyncResult casts the same
        // field to AccountRecord.
        Account2 account = this.session;

        // Any value other than PERSON or HEART_RATE_ZONES reaches the default branch and is loaded
        // as notifications, including values outside the three constants.
        switch (kind) {
            case PERSON: {
                JSONObject chatResult = NavigationHolder.instance.fetchJson(account, "/sap/sports/pe/api/messaging/v2/service/rest/messaging/contacts");
                // getJSONArray throws JSONException when the reply has no "contacts" array, so the
                // sync fails instead of treating the list as empty.
                JSONArray persons = chatResult.getJSONArray("contacts");
                // Entries that fail isValid become null through the person parser; what parseArray
                // does with those nulls is up to JsonParser.
                return Person.jsonParser.parseArray(persons);
            }
            case HEART_RATE_ZONES: {
                JSONObject json = NavigationHolder.instance.fetchJson(account, "/sap/sports/pd/api/fitness/v1/performanceData/heartRateZones");
                // As with contacts, a missing "heartRateZones" array throws instead of giving an
                // empty list.
                JSONArray jsonHrms = json.getJSONArray("heartRateZones");
                return HeartRateZone.jsonParser.parseArray(jsonHrms);
            }
            default: { // NOTIFICATIONS
                AtomicBoolean onCloud = CollectionUtils.badgeUpdateRunning;
                // The locale and zone are taken from the device on every call, for example
                // "locale=en-US&timeZoneId=Europe/Berlin", so the server can localize the texts
                // and times.
                String url = "/m/nms/v1/notifications?locale=" + Locale.getDefault().toLanguageTag() + "&timeZoneId=" + ZoneId.systemDefault().getId();
                NavigationHolder holder = NavigationHolder.instance;
                Object[] args = {"GET", url, "application/json"};
                // The argument array carries the method, the path and the content type; unlike the
                // other two kinds, the body is read as raw text.
                String responseText = NavigationHolder.readText((HttpResponse) holder.requester.executeWithRetry(account, args));
                // The notification reply is a top-level JSON array rather than an object wrapping
                // one, so it is parsed directly.
                JSONArray jsonArray = new JSONArray(responseText);
                return Notification.jsonParser.parseArray(jsonArray);
            }
        }
    }

    /**
     * Removes the status-bar entry of the notification's reference (its id as posted below), as a sync does when it sees
     * the notification read; for changes made in the app itself.
     */
    public static void cancelStatusBarEntry(AccountRecord account, Notification notification) {
        // The key XORs the hash codes of the account id, reference type and reference id, counting
        // null as 0; it must stay identical to the formulas in onSyncResult, or cancel misses the
        // posted entry. Because XOR ignores order, swapping the type and id values gives the same
        // key.
        int key = (account.accountId == null ? 0 : account.accountId.hashCode())
                ^ (notification.referenceType == null ? 0 : notification.referenceType.hashCode())
                ^ (notification.referenceId == null ? 0 : notification.referenceId.hashCode());
        // Cancelling a key with no visible entry has no effect.
        SyncManagerBase.notificationManager.cancel(key);
    }

    @Override
    public void onSyncResult(ChangeSet changes) {
        // Only PERSON and NOTIFICATIONS have branches here, so a heart-rate-zone sync ends without
        // any side effects.
        switch (kind) {
            case PERSON: {
                AccountRecord account = (AccountRecord) this.session;
                // Each deleted person's stored profile picture is removed, so storage does not
                // keep images for people who left the list.
                if (!CollectionUtils.isNullOrEmpty((LinkedList) changes.deleted)) {
                    for (Person person : (LinkedList<Person>) changes.deleted) {
                        if (person.pictureId != null) {
                            account.profileStorage.remove(person.pictureId);
                        }
                    }
                }

                List<Person> oldObjs = (LinkedList<Person>) changes.previous;
                if (!CollectionUtils.isNullOrEmpty(oldObjs)) {
                    List<Person> newObjs = (LinkedList<Person>) changes.updated;
                    if (!CollectionUtils.isNullOrEmpty(newObjs)) {
                        Iterator<Person> oldI = oldObjs.iterator();
                        Iterator<Person> newI = newObjs.iterator();
                        // Previous and updated are walked in lockstep and paired by position, so
                        // element i of previous must be the earlier state of element i of updated;
                        // if the lengths differ, the extra items are skipped.
                        while (oldI.hasNext() && newI.hasNext()) {
                            Person oldPerson = oldI.next();
                            Person newPerson = newI.next();

                            // The old picture is removed whenever the id changed, including when
                            // it became null; for example, old "a" and new null removes "a", while
                            // old null removes nothing.
                            if (oldPerson.pictureId != null && !oldPerson.pictureId.equals(newPerson.pictureId)) {
                                account.profileStorage.remove(oldPerson.pictureId);
                            }
                        }
                    }
                }

                List<Person> newObjs = (List<Person>) changes.created;
                if (!CollectionUtils.isNullOrEmpty(newObjs)) {
                    for (Person person: newObjs) {
                        // Warm up cache
                        if (person.personId != null && person.pictureId != null && !account.profileStorage.contains(person.pictureId)) {
                            if (Logger.isLoggable()) {
                                Logger.log(SyncLoader.class, "Preloading profile picture for account/person: " + account.accountId + "-" + person.personId);
                            }

                            Bitmap defaultIcon = IconFactory.getIconBitmap(IconManager.ICON.MASK);
                            // The mask icon is handed in as the default bitmap for the crop task.
                            FaceCropTask task = new FaceCropTask(account, person.pictureId, defaultIcon, null);
                            task.schedule((byte) 0);
                        }
                    }
                }
            }
            // Ends the person branch so that control does not fall through into the notification
            // handling.
            break;

            case NOTIFICATIONS: {
                // The status-bar work runs only at priority 2; at other priorities the branch
                // skips straight to the SyncTask check below.
                if (getPriority() == 2) {
                    AccountRecord account = (AccountRecord) this.session;
                    if (!CollectionUtils.isNullOrEmpty((LinkedList) changes.previous)) {
                        List<Notification> newObjs = (LinkedList<Notification>) changes.updated;
                        if (!CollectionUtils.isNullOrEmpty(newObjs)) {
                            Iterator<Notification> oldI = ((LinkedList<Notification>) changes.previous).iterator();
                            Iterator<Notification> newI = newObjs.iterator();
                            while (oldI.hasNext() && newI.hasNext()) {
                                Notification oldNotification = oldI.next();
                                Notification newNotification = newI.next();
                                // Only a change from unread to read cancels an entry; a
                                // notification that turns unread again is not posted again.
                                if (!oldNotification.read && newNotification.read) {
                                    if (Logger.isLoggable()) {
                                        String key = account.accountId + "-" + newNotification.referenceType + "-" + newNotification.referenceId;
                                        Logger.log(RoomRemover.class, "Removing toolbar notification for key: " + key);
                                    }

                                    // Toolbar notification id combined from account, reference type and reference id
                                    String accountId = account.accountId;
                                    String referenceType = newNotification.referenceType;
                                    String referenceId = newNotification.referenceId;
                                    // Same key formula as in cancelStatusBarEntry and the posting
                                    // code below; all three must match.
                                    int key = (accountId == null ? 0 : accountId.hashCode())
                                            ^ (referenceType == null ? 0 : referenceType.hashCode())
                                            ^ (referenceId == null ? 0 : referenceId.hashCode());
                                    SyncManagerBase.notificationManager.cancel(key);
                                }
                            }
                        }
                    }

                    List<Notification> newObjs = (LinkedList<Notification>) changes.created;
                    if (!CollectionUtils.isNullOrEmpty(newObjs)) {
                        // Posted oldest first: the notifications of one reference share an id, so
                        // the newest one, posted last, is the one that stays in the status bar.
                        Collections.sort(newObjs, Collections.reverseOrder());
                        for (Notification notification : newObjs) {
                            // Read notifications are never posted, even when they are new.
                            if (!notification.read) {
                                NotificationTypeStore nts = (NotificationTypeStore) SyncHelper.getOrCreatePersistenceObject(account, "notificationType");
                                NotificationType type = nts.findTypeById(notification.notificationTypeId);
                                // A notification whose type is unknown to the store or switched
                                // off is skipped, so it reaches no status bar.
                                if (type == null || !type.isOn()) {
                                    continue;
                                }

                                if (Logger.isLoggable()) {
                                    String key = account.accountId + "-" + notification.referenceType + "-" + notification.referenceId;
                                    Logger.log(RoomRemover.class, "Creating toolbar notification for key: " + key);
                                }

                                // Toolbar notification id combined from account, reference type and reference id
                                String accountId = account.accountId;
                                String referenceType = notification.referenceType;
                                String referenceId = notification.referenceId;
                                int key = (accountId == null ? 0 : accountId.hashCode())
                                        ^ (referenceType == null ? 0 : referenceType.hashCode())
                                        ^ (referenceId == null ? 0 : referenceId.hashCode());
                                String category;
                                String text;
                                int argb;
                                String symbolName;
                                String iconName;

                                NotificationTypeStore store = (NotificationTypeStore) SyncHelper.getOrCreatePersistenceObject(account, "notificationType");
                                type = store.findTypeById(notification.notificationTypeId);
                                NotificationType categoryType = store.findTypeById(notification.notificationCategoryId);
                                text = type == null ? "Missing Description" : type.description;
                                // A category id that the store does not know is shown as "Missing
                                // Category" rather than failing.
                                category = categoryType == null ? "Missing Category" : categoryType.description;
                                // The accent colour from resources is the fallback tint when there
                                // is no type.
                                argb = type != null ? type.iconColor : BitmapUtils.getCachedColor(SyncManagerBase.appContext, R.color.accent);
                                symbolName = type == null ? null : type.symbolName();
                                iconName = symbolName != null ? symbolName : "icon-notification";
                                Bitmap bitmap = IconFactory.renderSymbolBitmap(iconName);
                                // If the symbol cannot be rendered, the app logo bitmap is used,
                                // so the small icon is never null.
                                if (bitmap == null) {
                                    bitmap = IconFactory.getIconBitmap(IconManager.ICON.LOGO);
                                }

                                IconCompat icon = IconCompat.createWithBitmap(bitmap);
                                Intent intent = new Intent(SyncManagerBase.appContext, NavigationActivity.class);
                                intent.putExtra("accountId", account.accountId);
                                String notificationId = notification.notificationId;
                                intent.putExtra("notificationId", notificationId);
                                // These extras tell NavigationActivity which account and
                                // notification were tapped; "reason" is passed through as-is.
                                intent.putExtra("reason", "n2n");
                                // The hash key doubles as the request code, so each reference gets
                                // its own PendingIntent, and FLAG_UPDATE_CURRENT refreshes its
                                // extras so that a tap opens the notification posted last for that
                                // reference.
                                final PendingIntent contentIntent = PendingIntent.getActivity(SyncManagerBase.appContext, key, intent,
                                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                                final String spannableText = text;
                                final String spannableCategory = category;
                                final int spannableArgb = argb;
                                NotificationCompat.BigTextStyle style;
                                style = new NotificationCompat.BigTextStyle();
                                style.setBigContentTitle(spannableText);
                                style.bigText(notification.message);
                                style.setSummaryText(spannableCategory);
                                // On Android 8 and later, the entry is shown only if a channel
                                // with the id "Notifications" exists.
                                NotificationCompat.Builder builder = new NotificationCompat.Builder(SyncManagerBase.appContext, "Notifications");
                                builder.setContentTitle(spannableText);
                                builder.setContentText(notification.message);
                                // raisedAt supplies the time shown on the entry instead of the
                                // time it was posted.
                                builder.setWhen(notification.raisedAt);
                                builder.setStyle(style);
                                builder.setSmallIcon(icon);
                                // With auto-cancel set, tapping removes the entry from the status
                                // bar.
                                builder.setAutoCancel(true);
                                builder.setColor(spannableArgb);
                                Uri ringtoneURI = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                                builder.setSound(ringtoneURI);
                                builder.setContentIntent(contentIntent);
                                android.app.Notification notificationObj = builder.build();
                                // Posting with a key that is already shown replaces that entry
                                // instead of adding a second one.
                                SyncManagerBase.notificationManager.notify(key, notificationObj);
                            }
                        }
                    }
                }
                // Any change at all, created, updated or deleted, starts a SyncTask with argument
                // 0, whatever the priority.
                if (changes.hasChanges()) {
                    AtomicBoolean onCloud = CollectionUtils.badgeUpdateRunning;
                    new SyncTask(0).start();
                }
            }
            // Ends the notification branch; no other kind has handling after it.
            break;
        }
    }
}
