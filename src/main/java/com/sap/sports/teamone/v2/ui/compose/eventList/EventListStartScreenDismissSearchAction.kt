/*
 * Closes the search by setting isSearchActive to false, the same step
 * EventListStartScreenEnableCalendarAction takes.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList

import com.sap.sports.teamone.v2.ui.compose.eventList.model.EventListModel

internal class EventListStartScreenDismissSearchAction(private var viewModel: EventListModel) : () -> Unit {

    override fun invoke() {
        viewModel.isSearchActive.value = false
    }
}
