/*
 * Responds to a tap on an avatar by showing an info card inside the avatar's parent view. For a
 * room it fills the shared fields of RoomCardState, then attaches one reused ComposeView to that
 * parent and sets showInfo. The card reads the room, picture, date and member count from that
 * state rather than from arguments. Person targets, and private rooms whose partner is found, go
 * to PersonCardHelper instead.
 */
package com.sap.sports.teamone.v2.application

import app.account.AccountRecord
import android.app.Activity
import android.content.res.Configuration
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.ComposeView
import com.sap.sports.teamone.base.util.IconManager
import com.sap.sports.teamone.v2.person.Person
import com.sap.sports.teamone.v2.room.Room
import app.util2.IconFactory
import app.media.PictureCropTask
import app.feed.CollectionUtils
import app.util.BitmapUtils
import widget.AvatarView

// type 0 shows the room card for a Room target, any other type the person card for a Person target
class RoomCardClickHandler(
    private val account: AccountRecord,
    private val activity: Activity,
    private val target: Any,
    private val imageStack: AvatarView,
    private val newMessage: Boolean,
    private val type: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        if (type == 0) {
            // The card is added to the parent of the primary avatar image, so that image must sit
            // in a ViewGroup.
            val group = (imageStack.primaryImage as ImageView).parent as ViewGroup
            val room = target as Room
            // A private room with a known partner shows that person's card instead
            if (room.isPrivate()) {
                val person = CollectionUtils.findPrivateChatPartner(account, room)
                if (person != null) {
                    PersonCardHelper.showPersonInfo(
                        account,
                        activity,
                        person,
                        group,
                        newMessage
                    )
                    return
                }
            }

            // Only the night bits of uiMode are compared, so other configuration changes keep the
            // cached card.
            val newMode = activity.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
            if (RoomCardState.lastUiMode == -1)
                RoomCardState.lastUiMode = newMode

            // After a night mode change the card and the placeholder icon are built again
            if (RoomCardState.lastUiMode != newMode) {
                RoomCardState.composeView = null
                RoomCardState.lastUiMode = newMode

                RoomCardState.groupIcon =
                    BitmapUtils.drawableToBitmap(IconFactory.getPlaceholderDrawable(activity, IconManager.ICON.GROUP_PH)).asImageBitmap()
            }
            // A cached view made for another activity is dropped, so a new one is built with this
            // activity as its context.
            if (RoomCardState.composeView?.context != activity)  RoomCardState.composeView = null

            if (RoomCardState.groupIcon == null) RoomCardState.groupIcon =
                BitmapUtils.drawableToBitmap(IconFactory.getPlaceholderDrawable(activity, IconManager.ICON.GROUP_PH)).asImageBitmap()

            // A cached profile picture is shown at once. Otherwise the group placeholder is shown
            // and, when the room has a picture id, a crop task is scheduled whose
            // BitmapLoadCallback replaces the picture state later.
            val mBitmap = if (room.pictureId != null) account.profileStorage.get(room.pictureId) as Bitmap? else null
            if (mBitmap == null) {
                RoomCardState.pictureState.value = RoomCardState.groupIcon
                if (room.pictureId != null)
                    PictureCropTask(account, room.pictureId, false, IconFactory.getIconBitmap(IconManager.ICON.MASK), account.profileStorage, BitmapLoadCallback())
                        .schedule(4)
            } else RoomCardState.pictureState.value = mBitmap.asImageBitmap()

            RoomCardState.roomState.value = room
            RoomCardState.latestDateState.value = room.latestMessage?.createdAt
            RoomCardState.memberCountState.intValue = CollectionUtils.loadRoomMembers(account, room).size

            // The content is set only when the view is created. Later taps reuse it and change
            // what it shows through the state values set above.
            if (RoomCardState.composeView == null) {
                RoomCardState.composeView = ComposeView(activity).apply {
                    setContent { ShowRoomInfoContent(activity, account, newMessage) }
                }
            }

            // A view can have only one parent, so it is detached from any earlier parent before
            // being added here.
            if (RoomCardState.composeView?.parent != group) {
                if (RoomCardState.composeView?.parent != null)
                    (RoomCardState.composeView?.parent as ViewGroup).removeView(RoomCardState.composeView)
                group.addView(RoomCardState.composeView)
            }
            RoomCardState.showInfo.value = true
        } else PersonCardHelper.showPersonInfo(account, activity, target as Person, (imageStack.primaryImage as ImageView).parent as ViewGroup, newMessage)
    }
}
