/*
 * Supplies the view model's current permission state on each call; the cast throws if the stored
 * value is not an EventListPermissionState.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList

import com.sap.sports.teamone.v2.eventList.enums.EventListPermissionState
import com.sap.sports.teamone.v2.ui.compose.eventList.model.EventListModel

internal class EventListStartScreenPermissionStateSupplier(private var viewModel: EventListModel) : () -> EventListPermissionState {

    override fun invoke(): EventListPermissionState {
        return viewModel.permissionState.value as EventListPermissionState
    }
}
