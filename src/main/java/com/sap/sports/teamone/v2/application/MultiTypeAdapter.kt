/*
 * Backs five different lists with one RecyclerView adapter: errors, member picks, room members, a
 * notification group and rooms. The mode is fixed by whichever constructor runs and is stored in
 * viewType. host keeps the owning screen or adapter, and every method casts it back according to
 * that mode. items holds the list for each mode, except that the notification mode stores a single
 * NotificationGroup there. getItemViewType returns a layout resource id, RecyclerView hands it to
 * onCreateViewHolder as the layout to inflate, and onBindViewHolder then fills the holder for that
 * mode.
 */
package com.sap.sports.teamone.v2.application

import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Typeface
import android.text.Html
import android.text.Spannable
import android.text.format.DateUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.sync.SyncManagerBase
import listener.ButtonClickListener
import com.sap.sports.mobile.android.sync.Error
import com.sap.sports.teamone.base.util.IconManager.ICON
import com.sap.sports.teamone.v2.application.fragment.NotificationAdapter
import com.sap.sports.teamone.v2.application.fragment.NotificationGroupViewHolder
import com.sap.sports.teamone.v2.application.fragment.RoomListFragment
import com.sap.sports.teamone.v2.application.fragment.RoomViewHolder
import com.sap.sports.teamone.v2.person.Person
import com.sap.sports.teamone.v2.room.Room
import app.core.AppBootstrap
import app.util.BitmapUtils
import app.util.DateUtils2
import notification.NotificationGroup
import span.IconTypefaceSpan
import app.feed.ImageLoader
import app.util2.BaseViewHolder
import app.util2.IconFactory
import java.util.ArrayList
import java.util.LinkedList

class MultiTypeAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * 0 = Error
     * 1 = MemberPick
     * 2 = RoomDetails
     * 3 = Notification
     * 4 = Room
     */
    @JvmField
    val viewType: Int
    /**
     * Typed as Any; each method casts it to the class that matches viewType, so a host of another
     * type makes those casts throw.
     */
    @JvmField
    val host: Any
    /**
     * Only the room and member-pick constructors set this. The error and notification modes cast
     * it without allowing null, so it must be assigned before the list is shown.
     */
    @JvmField
    var items: Iterable<*>? = null

    /**
     * Constructor for Errors.
     *
     * @param activity The ErrorListActivity.
     */
    constructor(activity: ErrorListActivity) : super() {
        this.viewType = 0
        this.host = activity
        // Stable ids come from getItemId, which hashes each error; two errors with equal hashes
        // would share an id.
        setHasStableIds(true)
    }

    /**
     * Constructor for Rooms.
     *
     * @param fragment The RoomListFragment.
     */
    constructor(fragment: RoomListFragment) : super() {
        this.viewType = 4
        this.host = fragment
        items = ArrayList<Room>()
        setHasStableIds(true)
    }

    /**
     * Constructor for room details.
     *
     * @param activity The RoomDetailsActivity.
     */
    constructor(activity: RoomDetailsActivity) : super() {
        this.viewType = 2
        // Room details get no stable ids, so getItemId falls back to the default for this mode.
        this.host = activity
    }

    /**
     * Constructor for Persons.
     *
     * @param dialog The AddMemberDialog.
     */
    constructor(dialog: AddMemberDialog) : super() {
        this.viewType = 1
        this.host = dialog
        items = ArrayList<Person?>()
    }

    /**
     * Constructor for Notifications.
     *
     * @param notificationAdapter The NotificationAdapter.
     */
    constructor(notificationAdapter: NotificationAdapter) : super() {
        this.viewType = 3
        this.host = notificationAdapter
        this.setHasStableIds(true)
    }

    override fun getItemCount(): Int {
        return when (viewType) {
            0 -> (items as LinkedList<Error>).size
            1 -> {
                val list = items as ArrayList<Person?>?
                list?.size ?: 0
            }
            // A private room whose member list is missing or has one entry always shows 2 rows,
            // and isAdmin is ignored. Otherwise the count is the member count plus one add row for
            // admins. Example: a public room with 3 members viewed by an admin gives 4.
            2 -> {
                val u = host as RoomDetailsActivity
                if (u.room.isPrivate) {
                    val list = items as LinkedList<Person?>?
                    if (list == null || list.size == 1)
                        return 2
                }
                val list = items as LinkedList<Person?>?
                val i = if (list == null) 0 else list.size
                (if (u.isAdmin) 1 else 0) + i
            }
            3 -> {
                val group = items as NotificationGroup
                // The group shows one row unless the host's selectedIds contains the group's
                // count. In that case it expands to one row plus one per other notification, and
                // stays at 1 when others is null. Example: 3 others gives 4 rows.
                if ((host as NotificationAdapter).selectedIds.contains(group.count)) {
                    val others = group.others
                    if (others != null) 1 + others.size else 1
                } else
                    1
            }
            else -> (items as ArrayList<Room>).size
        }
    }

    /**
     * Ids are hashes of the error, the notification id or the room id; other modes use the default
     * id. roomId is asserted non-null, so a room without an id throws here.
     */
    override fun getItemId(position: Int): Long {
        when (viewType) {
            0 -> return (items as LinkedList<Error>)[position].hashCode().toLong()
            3 -> return (items as NotificationGroup).getNotification(position).notificationId.hashCode().toLong()
            4 -> return (items as ArrayList<Room>)[position].roomId!!.hashCode().toLong()
        }
        return super.getItemId(position)
    }

    /**
     * Returns layout resource ids rather than small codes, and onCreateViewHolder inflates
     * whatever id it receives.
     */
    override fun getItemViewType(position: Int): Int {
        when (viewType) {
            0 -> return R.layout.item_error
            1 -> return R.layout.item_member_invite
            2 -> {
                val u = host as RoomDetailsActivity
                if (u.room.isPrivate) {
                    val list = items as LinkedList<Person?>?
                    if (list == null || list.size == 1)
                        // This must match getItemCount for private rooms. Position 1 takes the add
                        // layout, even when isAdmin is also set.
                        if (position == 1)
                            return R.layout.item_member_add
                }
                // Position 0 is the add-member row only when isAdmin is true. Otherwise
                // every row is a member.
                return if (u.isAdmin && position == 0) R.layout.item_room_add_members else R.layout.item_member
            }
            3 -> return R.layout.room_feed_item
        }
        return R.layout.item_room
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (viewType) {
            0 -> {
                val errorHolder = holder as ErrorHolder
                val adapter = errorHolder.adapter
                errorHolder.error = (adapter.items as LinkedList<Error>)[position]
                val timestamp = errorHolder.error.timestamp
                // A timestamp of 0 leaves the time view empty instead of showing a formatted date.
                val time = if (timestamp != 0L)
                    DateUtils.formatDateTime(SyncManagerBase.appContext, timestamp, DateUtils2.fullDateFlags)
                else null
                errorHolder.timeView.text = time
                errorHolder.ownerView.text = "${errorHolder.error.tenantName} (${errorHolder.error.username})"
                // Masking with 3 keeps the low two bits of operation, so the index is always 0 to
                // 3 and stringIds needs at least four entries. Example: operation 6 gives index 2.
                val textId = errorHolder.stringIds[errorHolder.error.operation and 3]
                errorHolder.operationText.text = (adapter.host as ErrorListActivity).getString(textId, errorHolder.error.objectTypeName)
                errorHolder.objectNameText.text = errorHolder.error.objectName
                errorHolder.objectNameText.visibility = if (errorHolder.error.objectName == null) View.GONE else View.VISIBLE
                errorHolder.messageText.text = errorHolder.error.message
                // The divider is hidden under the last row only.
                errorHolder.divider.visibility = if (position == (adapter.items as LinkedList<*>).size - 1) View.GONE else View.VISIBLE
                // Falls back to the tenant placeholder icon when the cache has no bitmap for the
                // tenant's picture id.
                val bitmap = (AppBootstrap.tenantCache[errorHolder.error.tenantPictureId] as Bitmap?)
                    ?: IconFactory.getIconBitmap(ICON.TENANT_PH)
                errorHolder.iconView.setImageBitmap(bitmap)
                errorHolder.itemView.setOnLongClickListener(errorHolder)
            }
            1 -> {
                val pickHolder = holder as MemberPickViewHolder
                val adapter = pickHolder.adapter
                pickHolder.person = (adapter.items as ArrayList<Person?>)[position]

                pickHolder.nameText.text = pickHolder.person?.toString()
                // The last row uses INVISIBLE rather than GONE, so it keeps its space.
                pickHolder.divider.visibility = if (position >= (adapter.items as ArrayList<Person?>).size - 1) View.INVISIBLE else View.VISIBLE
                val person = pickHolder.person
                val owner = (adapter.host as AddMemberDialog).owner
                // The placeholder is null when the person's picture is already in profile storage;
                // otherwise the person placeholder icon is shown until the image loads.
                val bitmap = IconFactory.getIconBitmap(
                    if (person != null && (owner.host as RoomDetailsActivity).account.profileStorage.contains(person.pictureId)) null else ICON.PERSON_PH
                )
                pickHolder.avatar.setPlaceholder(bitmap)
                val account = (owner.host as RoomDetailsActivity).account
                val storage = account.profileStorage
                ImageLoader.loadImageWithCache(account, pickHolder.person?.pictureId, IconFactory.getIconBitmap(ICON.MASK), pickHolder.avatar, storage)
                pickHolder.root.setOnClickListener(pickHolder)
            }
            2 -> {
                // Room member rows, like notification rows below, bind themselves through
                // BaseViewHolder.bind with the position.
                val bindable = holder as BaseViewHolder
                bindable.bind(position)
            }
            3 -> {
                val bindable = holder as BaseViewHolder
                bindable.bind(position)
            }
            else -> {
                val roomHolder = holder as RoomViewHolder
                val adapter = roomHolder.adapter
                roomHolder.room = (adapter.items as ArrayList<Room?>)[position]
                roomHolder.dividerView.visibility = if (position != (adapter.items as ArrayList<Room?>).size - 1) View.VISIBLE else View.INVISIBLE
                val timeView = roomHolder.timeView
                timeView.setLongStyle(false)
                roomHolder.room.latestMessage?.let { timeView.setReferenceTime(it.createdAt) }
                val fragment = adapter.host as RoomListFragment
                ImageLoader.bindRoomHeader(fragment.account, roomHolder.room, roomHolder.badgeView, roomHolder.muteIcon, roomHolder.statusIcon, roomHolder.imageStack)
                val account = fragment.account
                val hostActivity = fragment.activity
                val room = roomHolder.room
                val imageStack = roomHolder.imageStack
                // The image stack is clickable only while the fragment has an activity and the
                // room is set. Otherwise its listener is cleared, so a recycled holder does not
                // keep the previous room's handler.
                when {
                    hostActivity != null && room != null -> imageStack.setClickListener(RoomCardClickHandler(account, hostActivity, room, imageStack, false, 0))
                    else -> imageStack.setClickListener(null)
                }
                val name = roomHolder.room.getName(fragment.account)
                val nameText = roomHolder.titleView
                nameText.text = name
                // A positive badge count makes the title bold and, below, wraps the whole subject
                // line in a bold coloured font.
                val hasBadge = roomHolder.room.badgeCount > 0
                if (hasBadge)
                    nameText.setTypeface(null, Typeface.BOLD)
                else
                    nameText.setTypeface(null, Typeface.NORMAL)
                val feedItem = roomHolder.room.latestMessage
                val viewer = fragment.account
                val context = fragment.activity
                val nightMode = fragment.nightMode
                val subject: Spannable
                // With no latest message, or a deleted one, the subject is a fixed emphasized
                // string instead of a message preview.
                if (feedItem == null) {
                    subject = ImageLoader.toEmphasizedText(context.getString(R.string.room_no_messages))
                } else if (feedItem.isDeleted) {
                    subject = ImageLoader.toEmphasizedText(context.getString(R.string.chat_deleted_message))
                } else {
                    var sb: String
                    var l: Int
                    // Own messages get no sender name; others are prefixed with the sender and a
                    // colon.
                    val sender = if (feedItem.isOwn) null else ImageLoader.senderName(context, feedItem, viewer)
                    if (sender != null) {
                        sb = sender + ": "
                        // l is the visible length of the sender prefix after HTML parsing, which
                        // is where the icon prefix starts in the final text. The font and bold
                        // tags added below add no visible characters, so l stays valid. Example:
                        // sender 'Ann' gives 'Ann: ', so l is 5.
                        l = Html.fromHtml(sb, Html.FROM_HTML_MODE_COMPACT).toString().length
                    } else {
                        sb = ""
                        l = 0
                    }
                    var suffix = ""
                    // The colour depends on night mode. The opening tags go before the sender and
                    // suffix closes them after the message text, so the whole subject is bold.
                    if (hasBadge) {
                        if (nightMode == Configuration.UI_MODE_NIGHT_YES)
                            sb = "<font color='#fdfdfd'><b>$sb"
                        else
                            sb = "<font color='#4d4d4d'><b>$sb"
                        suffix = "</b></font>"
                    }
                    val prefix = ImageLoader.buildAttachmentIcons(feedItem, true)
                    val messageType = feedItem.messageType()
                    val text: String
                    // Message types 6, 7 and 8 show the first attachment's action text instead of
                    // the message text, so such a message needs at least one attachment.
                    if (messageType != 6 && messageType != 7 && messageType != 8) {
                        val s = feedItem.text
                        // The text is HTML-escaped so it shows literally when the whole string is
                        // parsed below. Null or empty text becomes a single fixed placeholder
                        // character.
                        text = if (s != null && s.isNotEmpty()) Html.escapeHtml(feedItem.text) else "\u2800"
                    } else {
                        text = SyncManagerBase.appContext.getString(feedItem.attachments[0].actionTextId)
                    }
                    subject = Spannable.Factory.getInstance().newSpannable(
                        Html.fromHtml(
                            sb + prefix + text + suffix,
                            Html.FROM_HTML_MODE_COMPACT
                        )
                    )
                    // The icon typeface span covers exactly the prefix characters, from l to l
                    // plus the prefix length. Example: l of 5 and a two-character prefix give a
                    // span from 5 to 7.
                    if (prefix.isNotEmpty()) {
                        subject.setSpan(
                            IconTypefaceSpan(
                                IconFactory.getIconTypeface(),
                                1
                            ), l, prefix.length + l, Spannable.SPAN_INCLUSIVE_INCLUSIVE
                        )
                        // For own messages viewed at least once, the first icon character is also
                        // tinted with the primary colour.
                        if (feedItem.isOwn && feedItem.viewedCount > 0) {
                            subject.setSpan(
                                ForegroundColorSpan(BitmapUtils.getCachedColor(context, R.color.ColorPrimary)),
                                l,
                                1 + l,
                                Spannable.SPAN_INCLUSIVE_INCLUSIVE
                            )
                        }
                    }
                }
                roomHolder.subtitleView.text = subject
                val listener = ButtonClickListener(roomHolder, 9)
                roomHolder.itemView.setOnClickListener(listener)
            }
        }
    }

    /**
     * The viewType parameter is the layout id from getItemViewType, while this.viewType is the
     * adapter mode. The error, member-pick and room modes inflate with a null parent; the others
     * inflate against parent without attaching.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (this.viewType) {
            0 -> {
                val v = (host as ErrorListActivity).layoutInflater.inflate(viewType, null)
                ErrorHolder(this, v)
            }
            1 -> {
                val v = (host as AddMemberDialog).layoutInflater.inflate(viewType, null)
                MemberPickViewHolder(this, v)
            }
            2 -> {
                val v = (host as RoomDetailsActivity).layoutInflater.inflate(viewType, parent, false)
                // Both member layouts get a MemberViewHolder; only the admin add-members row gets
                // a FeedViewHolder.
                when (viewType) {
                    R.layout.item_member_add -> MemberViewHolder(this, v)
                    R.layout.item_room_add_members -> FeedViewHolder(this, v)
                    else -> MemberViewHolder(this, v)
                }
            }
            3 -> {
                val v = (host as NotificationAdapter).fragment.layoutInflater.inflate(viewType, parent, false)
                NotificationGroupViewHolder(this, v)
            }
            else -> {
                val v = (host as RoomListFragment).activity.layoutInflater.inflate(viewType, null)
                RoomViewHolder(this, v)
            }
        }
    }

}
