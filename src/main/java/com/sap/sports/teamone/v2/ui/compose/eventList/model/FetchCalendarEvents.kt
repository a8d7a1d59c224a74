package com.sap.sports.teamone.v2.ui.compose.eventList.model

import app.account.AccountRecord
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads calendar events off the main thread and publishes the result
 * to the model.
 */
internal suspend fun EventListModel.fetchCalendarEvents(account: AccountRecord) {
    // The blocking lock and the queries run on the IO dispatcher; the publish step below runs back
    // on the caller's context.
    val eventRetrieveData = withContext(Dispatchers.IO) {
        loadCalendarEvents(account)
    }

    setEventData(eventRetrieveData)
}
