/*
 * Writes the given permission state into the view model, so
 * EventListStartScreenPermissionStateSupplier returns this value on its next call.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList

import com.sap.sports.teamone.v2.eventList.enums.EventListPermissionState
import com.sap.sports.teamone.v2.ui.compose.eventList.model.EventListModel

internal class EventListStartScreenSetPermissionState(private var receiver: EventListModel) : (EventListPermissionState) -> Unit {

    override fun invoke(eventListPermissionState: EventListPermissionState) {
        receiver.permissionState.value = eventListPermissionState
    }
}
