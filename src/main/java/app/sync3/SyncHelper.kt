/*
 * Keeps each account's local objects in an in-memory store keyed by type string, starts outbound
 * sync for them, and sends local broadcasts when they change. A type string is one word (such as
 * "room") or two words joined by a dash (such as "feed-<roomId>"), and every dispatcher here
 * splits it on "-" and matches on the first part. A write goes through putObject: it updates the
 * store under its lock, broadcasts the change, and, when online, passes the object to
 * processOutbound. processOutbound either schedules a per-type syncer or removes the entry. Each
 * dispatcher accepts its own set of types and throws RuntimeException for any other.
 */
package app.sync3

import com.sap.sports.teamone.R
import android.content.Intent
import app.account.server.Account2
import app.account.AccountCache
import app.account.AccountRecord
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.confirmation.ConfirmationEntry
import app.consent.ConsentDescriptor
import app.consent.ConsentOutboundTask
import app.events.EventListActionPersistence
import app.feed.ui.FeedCacheEntry
import app.filter.EventListFilterPersistence
import notification.NotificationConfigCache
import notification.NotificationStore
import notification.NotificationSyncOperation
import notification.NotificationTypeStore
import app.persistence.FileMetadataHandle
import app.sync.SyncManagerBase
import app.sync2.SingleObjectSyncTask
import app.util.Logger
import app.calendar.CalendarPersistTask
import app.lookup.LookupResult
import app.room.ObjectSyncOperation
import app.room.RoomRepository
import com.sap.sports.mobile.android.persistence.BusinessObject
import com.sap.sports.teamone.base.api.VersionInfo
import com.sap.sports.teamone.base.calendar.Calendar
import com.sap.sports.teamone.base.calendar.CalendarEvent
import com.sap.sports.teamone.v2.confirmations.FeedConfirmation
import com.sap.sports.teamone.v2.consent.ConsentMessage
import com.sap.sports.teamone.v2.feed.FeedItem
import com.sap.sports.teamone.v2.feed.FeedbackReminder
import com.sap.sports.teamone.v2.healthConnect.PerformanceData
import com.sap.sports.teamone.v2.healthConnect.HeartRateZonePersistence
import com.sap.sports.teamone.v2.healthConnect.PerformanceDataPersistence
import com.sap.sports.teamone.v2.healthConnect.PerformanceDataTask
import com.sap.sports.teamone.v2.healthConnect.UploadedTrainingPersistence
import com.sap.sports.teamone.v2.feed.FeedOutboundSync
import com.sap.sports.teamone.v2.notification.MarkNotifications
import com.sap.sports.teamone.v2.notification.Notification
import com.sap.sports.teamone.v2.notification.NotificationConfig
import com.sap.sports.teamone.v2.notification.NotificationSubscription
import com.sap.sports.teamone.v2.notification.NotificationType
import com.sap.sports.teamone.v2.person.DetailedPerson
import com.sap.sports.teamone.v2.person.Person
import com.sap.sports.teamone.v2.room.Room
import java.io.Serializable

/*  SyncHelper — local object store, outbound sync and change broadcasts.
 */
class SyncHelper
{
  /*==================================================================================================================*/
  companion object
  {
    // Static mutable field exposed to Java without a getter because of @JvmField; this class never
    // assigns or reads it.
    @JvmField
    var instance: SyncHelper? = null

    /*================================================================================================
    get persistence objects
    ================================================================================================*/

    /** Create a persistence object.
     *
     * @param type type of object
     *
     * @return persistence object, or null if the type has none
     **/
    @JvmStatic
    fun createPersistenceObject(account: Account2, type: String): FileMetadataHandle? // throws Exception
    {
      // The cast throws ClassCastException if the account is not an AccountRecord, because every
      // persistence constructor needs the concrete record.
      val a = account as AccountRecord
      val p: FileMetadataHandle?

      val parts: Array<String> = type
        .split("-".toRegex())
        .dropLastWhile { it.isEmpty() }
        .toTypedArray()

      // dropLastWhile removes only trailing empty parts, so "feed-abc" gives two parts, "feed-"
      // gives one part ("feed") and throws below, and "a-b-c" gives three parts and throws.
      when (parts.size)
      {
        1 ->
          {
            // The types that map to null are known but have no persistence object; they return
            // null without an exception.
            p = when (parts[0])
            {
              "room" -> RoomRepository(a)
              "person" -> app.teamone.parsers.PersonCache(a)

              "consent" -> ConsentDescriptor(a)
              "EventListAction" -> EventListActionPersistence(a)
              "EventListFilter" -> EventListFilterPersistence(a)
              "Error" -> ErrorLog(a)
              "notification" -> NotificationStore(a)
              "notificationType" -> NotificationTypeStore(a)
              "notificationConfig" -> NotificationConfigCache(a)
              "Calendar" -> CalendarPersistTask(a)
              "HeartRateZone" -> HeartRateZonePersistence(a)
              "markNotifications", "feedbackReminder" -> null

              "UploadedTraining" -> UploadedTrainingPersistence(a)

              "version" -> LookupResult(a)

              "notificationSub" -> null

              else -> throw RuntimeException("unknown persistence type $type")
            }
          }

        2 ->
          {
            // For two-part types, the second part is passed to the constructor as the key of that
            // instance, for example the room id in "feed-<roomId>".
            p = when (parts[0])
            {
              "DetailedPerson" -> app.sync.DetailedPersonPersistence(a, parts[1])
              "feed" -> FeedCacheEntry(a, parts[1])
              "performanceData" -> PerformanceDataPersistence(a, parts[1])

              "CalendarEvent" -> null
              "file" -> app.feed.media.DownloadMetadataCache(a, parts[1])
              "confirmation" -> ConfirmationEntry(a, parts[1])

              else -> throw RuntimeException("unknown persistence type $type")
            }
          }

        else -> throw RuntimeException("unknown persistence type $type")
      }

      return p
    }

    /** Get the persistence object.  This creates the persistence object if needed.
     *
     * @param type type of object
     *
     * @return persistence object, or null if the type has none
     */
    @JvmStatic
    fun getOrCreatePersistenceObject(a: Account2, type: String): FileMetadataHandle?
    {
      // This first read takes no lock, so an existing object comes back without contention; a miss
      // falls through to the locked check.
      var p = a.persistenceObjects[type] as FileMetadataHandle?

      if (p == null)
      {
        synchronized(a.persistenceObjects)
        {
          // Reads the map again under the lock, because another thread may have created and stored
          // the object between the first read and taking the lock.
          p = a.persistenceObjects[type] as FileMetadataHandle?

          if (p == null)
          {
            p = createPersistenceObject(a, type)

            // A null result is not cached, so types without persistence go through the lock and
            // createPersistenceObject on every call.
            if (p != null) a.persistenceObjects.put(type, p!!)
          }
        }
      }

      return p
    }

    /** Short text for an object: a room's name, at most 40 characters of a feed item's text, else the type name.
     *
     * @param a application account
     * @param o object
     * @return text or null
     */
    @JvmStatic
    fun getObjectTitle(a: Account2, o: BusinessObject?): String?
    {
      // Room.getName needs the concrete AccountRecord; the cast throws if the account is another
      // Account2.
      val aa = a as AccountRecord

      if (o is Room) return o.getName(aa)

      if (o is FeedItem)
      {
        val text = o.text

        // Example: a 55-character text returns its first 40 characters plus "...", 43 characters
        // in all; text of exactly 40 characters is returned whole.
        if (text != null && text.length > 40) return o.text.substring(0, 40) + "..."

        // A null text returns null here and does not fall back to the type name.
        return o.text
      }

      return getTypeName(o)
    }

    /** Localized name of the object's type.
     *
     * @param o object
     * @return name or null if the type has none
     */
    @JvmStatic
    fun getTypeName(o: BusinessObject?): String?
    {
      // The first matching check wins, so both DetailedPerson and Person map to the person string;
      // a null object matches nothing and gets 0.
      val id: Int = when
      {
        o is Room -> R.string.object_type_room
        o is DetailedPerson || o is Person -> R.string.object_type_person
        o is FeedItem -> R.string.object_type_feed_item
        o is FeedConfirmation -> R.string.object_type_confirmation
        o is ConsentMessage -> R.string.object_type_consent
        o is VersionInfo -> R.string.object_type_version
        o is com.sap.sports.mobile.android.sync.Error -> R.string.object_type_error
        o is NotificationSubscription -> R.string.object_type_subscription
        o is FeedbackReminder -> R.string.object_type_feedback_reminder
        o is Calendar -> R.string.object_type_calendar
        o is CalendarEvent -> R.string.object_type_calendar_event
        o is Notification -> R.string.object_type_notification
        o is NotificationType -> R.string.object_type_notification_type
        o is NotificationConfig -> R.string.object_type_notification_config
        o is MarkNotifications -> R.string.object_type_mark_notifications
        else -> 0
      }

      // 0 is the marker for "no string", so unknown types return null instead of a resource
      // lookup.
      if (id == 0) return null

      // SyncManagerBase.appContext must already be set, or this call fails.
      return SyncManagerBase.appContext.getString(id)
    }

    /*================================================================================================
    local store
    ================================================================================================*/

    /** Test for entry in local store
     *
     * @param a application account
     * @param type type of entry
     * @param id ID of entry
     * @return true if entry is in local storage
     */
    @JvmStatic
    fun hasEntry(a: Account2, type: String, id: String?): Boolean
    {
      var r: Boolean

      // The whole store is locked, so this check does not interleave with putObject or
      // removeObject on any type.
      synchronized(a.store)
      {
        // Each store value is a map from object id to object; an absent type means no entries, so
        // the result is false.
        val map: Map<String?, Any?>? = a.store[type] as Map<String?, Any?>?
        r = map != null && map.containsKey(id)
      }

      return r
    }

    /** Put object in local storage under its own type and ID
     * @param a application account
     * @param o object
     */
    @JvmStatic
    fun saveObject(a: Account2, o: BusinessObject)
    {
      // Uses the object's own persistence type and id as keys, so saving it again replaces the
      // earlier entry.
      putObject(a, o.persistenceType, o.objectId, o)
    }

    /** Put object in local storage
     * @param a application account
     * @param type type of object
     * @param id ID of object
     * @param o object
     */
    @JvmStatic
    fun putObject(a: Account2, type: String, id: String?, o: BusinessObject?)
    {
      synchronized(a.store)
      {
        // A missing type gets a new map, which only becomes visible through the write back below.
        var map: MutableMap<String?, BusinessObject?>? = a.store[type] as MutableMap<String?, BusinessObject?>?

        if (map == null) map = HashMap()

        // A null object is stored as a value under the id, so hasEntry still reports true for it.
        map!!.put(id, o)
        // Writes the map back under the type key; this is needed for a new map and keeps an
        // existing one registered.
        a.store.put(map as Serializable?, type)
        // Reason 2 is sent on every put. A type that sendObjectIntent does not accept throws here
        // after the store has already been updated.
        broadcastChange(type, a, 2, id)
        // Outbound work starts only while the monitor reports online, with source 4. It runs
        // inside the store lock, so a syncer that is missing for this type can remove the entry
        // that was just put.
        if (SyncManagerBase.monitor.online) processOutbound(4, a, type, id)
      }
    }

    @JvmStatic
    fun putMarkNotifications(a: AccountRecord, markNotifications: MarkNotifications?)
    {
      // Same lock as putObject, so the single-entry map is replaced atomically with respect to
      // other store writers.
      synchronized(a.store)
      {
        var map: MutableMap<String, MarkNotifications?>? =
          a.store["markNotifications"] as MutableMap<String, MarkNotifications?>?

        if (map == null) map = HashMap<String, MarkNotifications?>()
        else map!!.clear()

        // Both the store type and the id are the literal "markNotifications", which matches the
        // one-part type in processOutbound and sendObjectIntent.
        map!!.put("markNotifications", markNotifications)
        a.store.put(map as Serializable?, "markNotifications")
        // Sends reason 2 straight through sendObjectIntent, which is what broadcastChange would
        // also do.
        sendObjectIntent(a, "markNotifications", "markNotifications", 2)
        if (SyncManagerBase.monitor.online) processOutbound(
          4, a, "markNotifications",
          "markNotifications"
        )
      }
    }

    /** Remove object from local storage
     * @param a application account
     * @param type type of object
     * @param id ID of object
     */
    @JvmStatic
    fun removeObject(a: Account2, type: String, id: String?)
    {
      // Removing an absent id changes nothing and sends no broadcast.
      synchronized(a.store)
      {
        val map: MutableMap<String?, *>? = a.store[type] as MutableMap<String?, *>?

        if (map != null && map.containsKey(id))
        {
          map.remove(id)
          // When the last id of a type is removed, the type key is dropped, so resyncAll and
          // processEntries no longer see it.
          if (map.isEmpty()) a.store.remove(type)
          else a.store.put(map as Serializable?, type)

          // Reason 7 marks a removal; hasValidReason accepts it.
          broadcastChange(type, a, 7, id)
        }
      }
    }

    @JvmStatic
    fun sendFileBroadcast(accountId: String?, roomId: String?, feedId: String?, fileId: String?)
    {
      // The action is the fixed string "file", separate from the per-type actions built in
      // sendObjectIntent.
      val intent: Intent = Intent("file")

      // accountId is always added, even when null; the other ids are added only when present.
      intent.putExtra("accountId", accountId)
      if (roomId != null) intent.putExtra("roomId", roomId)
      if (feedId != null) intent.putExtra("feedId", feedId)
      if (fileId != null) intent.putExtra("fileId", fileId)
      // reason 0 is one of the change reasons that hasValidReason accepts.
      intent.putExtra("reason", 0)

      sendBroadcast(intent)
    }

    /** Process the stored entries of every type of every account. */
    @JvmStatic
    fun resyncAll()
    {
      // With no account cache, nothing is processed.
      val cache = AccountCache.instance

      if (cache != null)
      {
        var ids: Iterator<*>
        var type: String

        // Goes through every account; the unchecked cast assumes the cache holds only Account2
        // entries.
        for (a in cache.all() as List<Account2>)
        {
          // JVM monitors are reentrant, so processEntries and removeObject can take this same lock
          // again from inside the loop.
          synchronized(a.store)
          {
            ids = a.store.keys().iterator()

            while (ids.hasNext())
            {
              type = ids.next() as String
              // Source 3 tags this work as a full resync when the syncers are scheduled.
              processEntries(3, a, type)
            }
          }
        }
      }
    }

    /** Process the entries of the specified type.
     *
     * Every stored entry of the type is processed outbound.
     *
     * @param a application account
     * @param type type of objects
     */
    @JvmStatic
    fun processEntries(source: Byte, a: Account2, type: String)
    {
      synchronized(a.store)
      {
        // A missing or empty map for the type means there is nothing to process.
        val map: Map<String, *>? = a.store[type] as Map<String, *>?

        if (map != null && !map.isEmpty()) for (id in map.keys.toList())
          // Takes a snapshot of the keys, because processOutbound can call removeObject on this
          // same map while the loop runs.
          processOutbound(source, a, type, id)
      }
    }

    /** Process outbound items.
     *
     * Starts the syncer for the object; objects without a syncer are removed from local storage.
     *
     * @param a application account
     * @param type type of objects
     */
    @JvmStatic
    fun processOutbound(source: Byte, a: Account2, type: String, id: String?)
    {
      // The syncer constructors need the concrete AccountRecord.
      val aa = a as AccountRecord
      var syncer: SingleObjectSyncTask? = null

      val parts: Array<String> = type
        .split("-".toRegex())
        .dropLastWhile { it.isEmpty() }
        .toTypedArray()

      // The split rules match createPersistenceObject, but the accepted types differ: for example,
      // "EventListFilter" and "UploadedTraining" reach the else branch here and throw.
      when (parts.size)
      {
        1 ->
          {
            when (parts[0])
            {
              "room" ->
                {
                  // The room syncer key gets the object id as suffix, so each room id has its own
                  // sync key.
                  val s: ObjectSyncOperation = ObjectSyncOperation(aa, "room", id, 0, 0)
                  s.addKeySuffix(id)

                  syncer = s
                }
              "person" -> {} // not synced
              "consent" ->
                {
                  val s: ConsentOutboundTask = ConsentOutboundTask(aa, "consent", id, 0, 0)
                  s.flags = 0
                  s.addKeySuffix(id)

                  syncer = s
                }

              "EventListAction" -> {} // not synced

              "Error" -> {} // not synced

              "notification" ->
                {
                  // No addKeySuffix is called for notification syncers, unlike room and
                  // subscription.
                  val s: NotificationSyncOperation = NotificationSyncOperation(
                    aa, "notification", id, 0, 1
                  )

                  s.flags = 0

                  syncer = s
                }
              "notificationSub" ->
                {
                  val s: ObjectSyncOperation = ObjectSyncOperation(
                    aa, "notificationSub", id, 0, 2
                  )
                  s.addKeySuffix(id)

                  syncer = s
                }
              "markNotifications" ->
                {
                  val s: ObjectSyncOperation = ObjectSyncOperation(
                    aa, "markNotifications", id, 0, 1
                  )
                  s.addKeySuffix(id)

                  syncer = s
                }
              "feedbackReminder" ->
                {
                  val s: ConsentOutboundTask = ConsentOutboundTask(
                    aa, "feedbackReminder", id, 0, 1
                  )
                  s.flags = 0
                  s.addKeySuffix(id)

                  syncer = s
                }

              "notificationType" ->
                {
                  val s: NotificationSyncOperation = NotificationSyncOperation(
                    aa, "notificationType", id, 0, 0
                  )

                  s.flags = 0

                  syncer = s
                }

              "notificationConfig" -> {} // not synced

              "HeartRateZone" -> {} // not synced

              "Calendar" -> {} // not synced

              "version" -> {} // not synced

              else -> throw RuntimeException("unknown persistence type $type")
            }
          }

        2 ->
          {
            when (parts[0])
            {
              "feed" ->
                {
                  val roomId = parts[1]
                  // The syncer key is derived from the room id, not from the full type string.
                  val key = app.feed.ui.FeedCacheEntry.buildCacheKey(roomId)
                  var inMemoryCopy: Boolean

                  synchronized(aa.store)
                  {
                    // Looks up the stored item that is waiting for outbound sync under the feed
                    // cache key of this room.
                    val feedMap = aa.store[app.feed.ui.FeedCacheEntry.buildCacheKey(roomId)] as Map<String?, FeedItem?>?
                    val feedItem = if (feedMap == null) null else feedMap[id]

                    // Loads the room's feed cache to see whether an item with the same id is
                    // already present there.
                    val c = app.feed.ui.FeedCacheEntry.forRoom(aa, roomId)

                    var found: FeedItem? = null

                    if (id != null)
                    {
                      @Suppress("UNCHECKED_CAST")
                      (c.load() as List<FeedItem>?)?.let { list ->
                        for (fi in list)
                        {
                          // Matching uses feedId, so the stored item counts as found when any
                          // cached item has the same feedId.
                          if (id == fi.feedId)
                          {
                            found = fi
                            break
                          }
                        }
                      }
                    }
                    // Example: stored item "f1" with two attachments and no "f1" in the cache
                    // gives true; if the cache has "f1", or the item has no attachments, the
                    // result is false.
                    inMemoryCopy = (feedItem != null && null == found && !feedItem.attachments.isNullOrEmpty())
                  }

                  // 4 if the stored item has attachments and is not in the feed yet, else 0
                  syncer = FeedOutboundSync(
                    (if (inMemoryCopy) 4 else 0).toByte(), aa, key, id
                  )

                  // Mode and flags are reset to 0 on every feed syncer; the room id is set last so
                  // the syncer knows its feed.
                  syncer.mode = 0
                  syncer.flags = 0
                  syncer.addKeySuffix(id)
                  syncer.roomId = roomId
                }
              "confirmation" -> {}
              "performanceData" ->
                {
                  // The performance task gets its persistence type from
                  // PerformanceData.getPersistenceTypeFor(trainingId), not from the type string
                  // passed in.
                  val trainingId = parts[1]
                  val s: PerformanceDataTask = PerformanceDataTask(
                    0,
                    aa, PerformanceData.getPersistenceTypeFor(trainingId), id
                  )
                  s.trainingId = trainingId

                  syncer = s
                }

              "CalendarEvent" -> {}

              "DetailedPerson" -> {} // not synced

              "file" -> {}

              else -> throw RuntimeException("unknown persistence type $type")
            }
          }

        else -> throw RuntimeException("unknown persistence type $type")
      }

      // Scheduling passes the caller's source on: 4 from putObject and 3 from resyncAll.
      if (syncer != null) syncer.schedule(source)
      else
      {
        // Every known type without a syncer ends here, including "person", "confirmation", "file"
        // and "CalendarEvent", and its stored entry is removed.
        Logger.e(SyncHelper::class.java, "Outbound syncer is null during outbound processing. Removing object instance.")
        removeObject(a, type, id)
      }
    }

    /*================================================================================================
    receiver
    ================================================================================================*/

    /** Log the specified intent if logging is enabled.
     *
     * @param c class the log relates to
     * @param s explanatory string
     * @param i intent
     **/
    @JvmStatic
    fun logBroadcast(c: Class<*>?, s: String?, i: Intent?)
    {
      // A null intent logs nothing.
      if (null != i)
      {
        // At debug level the full extras bundle is logged; otherwise only the action is logged at
        // info level.
        if (Logger.isDebugEnabled())
          Logger.debug(
            c, s + "\n"
              + "action   = " + i.action + "\n"
              + "extras   = " + i.extras
          )
        else Logger.i(c, s + ", action = " + i.action)
      }
    }

    /** True if the intent's reason is one of 0, 1, 2, 5, 6 and 7.
     *
     * @param intent broadcast intent
     */
    @JvmStatic
    fun hasValidReason(intent: Intent): Boolean
    {
      // A missing extra reads as -1 and is rejected by the first test.
      val reason = intent.getIntExtra("reason", -1)

      // 0xe7 has bits 0, 1, 2, 5, 6 and 7 set. Example: reason 2 gives 4 & 0xe7 = 4, which is
      // valid; reason 3 gives 8 & 0xe7 = 0, which is rejected.
      return reason >= 0 && ((1 shl reason) and 0xe7) != 0
    }

    // ==================================================================================================================
    // broadcast helpers
    // ==================================================================================================================
    /** Send an intent as a local broadcast.
     *
     * @param i intent to send
     */
    @JvmStatic
    fun sendBroadcast(i: Intent?)
    {
      // The !! makes a null intent throw before anything is sent or logged.
      LocalBroadcastManager.getInstance(SyncManagerBase.appContext).sendBroadcast(i!!)
      logBroadcast(SyncHelper::class.java, "sending broadcast", i)
    }

    /** Called when the specified object has changed.
     *
     * @param type type of the object (e.g. "room")
     * @param a application account
     * @param reason reason for the change
     * @param objectId ID of object that has changed
     */
    @JvmStatic
    fun broadcastChange(type: String, a: Account2, reason: Int, objectId: String?)
    {
      // The cast throws for an Account2 that is not an AccountRecord; the built intent is
      // discarded.
      sendObjectIntent(a as AccountRecord, type, objectId, reason)
    }

    /**
     * @param a application account
     * @param type type of the object (e.g. "room")
     * @param objectId ID of the object that has changed (null if not known)
     * @param reason reason for the change (not added if negative)
     *
     * @return broadcast intent, or null if the type has none
     */
    @JvmStatic
    fun sendObjectIntent(
      a: AccountRecord,
      type: String,
      objectId: String?,
      reason: Int
    ): Intent?
    {
      // Stays null for types that are accepted but have no broadcast, such as "notificationSub",
      // "CalendarEvent" and "file".
      var i: Intent? = null

      val parts = type
        .split("-".toRegex())
        .dropLastWhile { it.isEmpty() }
        .toTypedArray()

      // Uses the same split as the other dispatchers; a type missing from these lists throws,
      // which also aborts putObject and removeObject.
      when (parts.size)
      {
        1 ->
          {
            when (parts[0])
            {
              "notification" ->
                {
                  // For one-part types the action equals the type name and the only fixed extra is
                  // the account id.
                  i = Intent("notification")
                  i.putExtra("accountId", a.accountId)
                }

              "notificationType" ->
                {
                  i = Intent("notificationType")
                  i.putExtra("accountId", a.accountId)
                }

              "notificationConfig" ->
                {
                  i = Intent("notificationConfig")
                  i.putExtra("accountId", a.accountId)
                }

              "notificationSub" -> {}
              "markNotifications" ->
                {
                  i = Intent("markNotifications")
                  i.putExtra("accountId", a.accountId)
                }

              "room" ->
                {
                  i = Intent("room")
                  i.putExtra("accountId", a.accountId)
                }

              "HeartRateZone" ->
                {
                  i = Intent("HeartRateZone")
                  i.putExtra("accountId", a.accountId)
                }

              "Calendar" ->
                {
                  i = Intent("Calendar");
                  i.putExtra("accountId", a.accountId)
                }

              "version" ->
                {
                  i = Intent("version")
                  i.putExtra("accountId", a.accountId)
                }

              "EventListAction" ->
                {
                  i = Intent("EventListAction")
                  i.putExtra("accountId", a.accountId)
                }

              "Error" ->
                {
                  i = Intent("Error")
                  i.putExtra("accountId", a.accountId)
                }

              "consent" ->
                {
                  i = Intent("consent")
                  i.putExtra("accountId", a.accountId)
                }

              "person" ->
                {
                  i = Intent("person")
                  i.putExtra("accountId", a.accountId)
                }

              "feedbackReminder" ->
                {
                  i = Intent("feedbackReminder")
                  i.putExtra("accountId", a.accountId)
                }

              else -> throw RuntimeException("unknown persistence type $type")
            }
          }

        2 ->
          {
            when (parts[0])
            {
              "DetailedPerson" ->
                {
                  // For two-part types the second part goes into a type-specific extra: personId,
                  // roomId, feedId or trainingId.
                  i = Intent("DetailedPerson")
                  i.putExtra("accountId", a.accountId)
                  i.putExtra("personId", parts[1])
                }

              "feed" ->
                {
                  i = Intent("feed")
                  i.putExtra("accountId", a.accountId)
                  i.putExtra("roomId", parts[1])
                }

              "confirmation" ->
                {
                  i = Intent("confirmation")
                  i.putExtra("accountId", a.accountId)
                  i.putExtra("feedId", parts[1])
                }

              "performanceData" ->
                {
                  i = Intent("performanceData")
                  i.putExtra("accountId", a.accountId)
                  i.putExtra("trainingId", parts[1])
                }

              "CalendarEvent" ->
                {}

              "file" ->
                {}

              else -> throw RuntimeException("unknown persistence type $type")
            }
          }

        else -> throw RuntimeException("unknown persistence type $type")
      }

      // Without an intent nothing is sent, and the caller gets null back.
      if (i != null)
      {
        // A null object id is left out, so receivers see no objectId extra.
        if (objectId != null) i.putExtra("objectId", objectId)

        // A negative reason is left out; hasValidReason then reads -1 and rejects the intent.
        if (0 <= reason) i.putExtra("reason", reason)

        LocalBroadcastManager.getInstance(SyncManagerBase.appContext).sendBroadcast(i)
      }

      // Logging runs even when i is null, but logBroadcast ignores null intents.
      logBroadcast(SyncHelper::class.java, "sending broadcast", i)

      // The returned intent has already been sent, so changing it has no effect on receivers.
      return i
    }

    } // end companion object
} // end SyncHelper
