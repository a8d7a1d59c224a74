/*
 * Holds the room info card's Compose state and its cached view as process-wide singletons.
 * RoomCardClickHandler and BitmapLoadCallback write them, and ShowRoomInfoContent and its actions
 * read them.
 */
package com.sap.sports.teamone.v2.application

import android.app.Activity
import android.content.Intent
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.platform.ComposeView
import com.sap.sports.teamone.v2.room.Room
import org.joda.time.DateTime
import app.util.Logger

object RoomCardState {
    val showInfo = mutableStateOf(false)
    val pictureState = mutableStateOf(null as ImageBitmap?)
    val latestDateState = mutableStateOf(null as DateTime?)
    val roomState = mutableStateOf(null as Room?)
    val memberCountState = mutableIntStateOf(0)
    // -1 until the first room card has been shown
    var lastUiMode = -1
    /**
     * Reused across taps while the activity and the night mode stay the same.
     */
    var composeView: ComposeView? = null
    var groupIcon: ImageBitmap? = null

    @JvmStatic
    fun openRoom(activity: Activity, accountId: String, roomId: String, newMessage: Boolean) {
        if (Logger.isDebugEnabled()) Logger.debug(activity.javaClass, "Navigate to room: $roomId")
        val intent = Intent(activity, RoomFeedActivity::class.java)
        intent.putExtra("accountId", accountId)
        intent.putExtra("roomId", roomId)
        if (newMessage) intent.putExtra("NewMessage", true)
        activity.startActivity(intent)
    }
}
