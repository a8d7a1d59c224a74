/*
 * Supplies the view model's calendar integration state, reading it again on every call instead of
 * keeping a copy.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList

import com.sap.sports.teamone.v2.eventList.enums.EventListCalendarIntegrationState
import com.sap.sports.teamone.v2.ui.compose.eventList.model.EventListModel

internal class EventListStartScreenCalendarIntegrationStateSupplier(private var viewModel: EventListModel) : () -> EventListCalendarIntegrationState {

    override fun invoke(): EventListCalendarIntegrationState {
        // The cast throws if the stored value is not an EventListCalendarIntegrationState.
        return viewModel.calendarIntegrationState.value as EventListCalendarIntegrationState
    }
}
