/*
 * Renders the room info dialog from RoomCardState and passes the state holders, so later changes
 * recompose it. groupIcon must be set before composition, and RoomCardClickHandler sets it before
 * it creates the view.
 */
package com.sap.sports.teamone.v2.application

import app.account.AccountRecord
import android.app.Activity
import androidx.compose.runtime.Composable
import com.sap.sports.teamone.v2.ui.compose.infocard.RoomInfoCardDialog

@Composable
fun ShowRoomInfoContent(
    activity: Activity,
    account: AccountRecord,
    newMessage: Boolean
) {
    RoomInfoCardDialog(
        RoomCardState.showInfo.value,
        RoomCardState.latestDateState,
        RoomCardState.roomState,
        RoomCardState.memberCountState,
        ShowRoomInfoOpenAction(activity, account, newMessage),
        ShowRoomInfoTrackAction(account),
        RoomCardState.pictureState,
        RoomCardState.groupIcon!!,
        ShowRoomInfoHideAction
    )
}
