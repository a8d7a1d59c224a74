/*
 * Enables the calendar by opening it through the callback, logging through CalendarSyncWorker for
 * the account's id, then closing the search and showing the category filters.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList

import app.account.AccountRecord
import com.sap.sports.teamone.v2.eventList.enums.EventListVisibleTopView
import com.sap.sports.teamone.v2.sync.CalendarSyncWorker
import com.sap.sports.teamone.v2.ui.compose.eventList.model.EventListModel

internal class EventListStartScreenEnableCalendarAction(private var openCalendar: () -> Unit, private var account: AccountRecord, private var viewModel: EventListModel) : () -> Unit {

    override fun invoke() {
        // Open calendar

        this.openCalendar.invoke()

        // This runs after openCalendar has returned, and before the view model flags change.
        CalendarSyncWorker.logMessage(account.accountId)

        // Remove search

        viewModel.isSearchActive.value = false

        // Show category filters

        viewModel.visibleTopView.value = EventListVisibleTopView.CATEGORY_FILTER
    }
}
