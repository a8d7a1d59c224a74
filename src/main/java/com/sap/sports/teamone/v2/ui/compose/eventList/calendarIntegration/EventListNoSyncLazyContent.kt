/*
 * Fills a lazy column scope: each invoke builds a fresh EventListNoSyncItemContent from the four
 * stored values. It passes that content, wrapped in an a_2 with a fixed key, to l_2.a.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.calendarIntegration

import androidx.compose.foundation.lazy.l_2

internal class EventListNoSyncLazyContent(
    private val headerTextColor: Long,
    private val textColor: Long,
    private val accountName: String,
    private val userName: String,
) : (l_2) -> Unit {
    override fun invoke(lazyColumnScope: l_2) {
        val itemContent = EventListNoSyncItemContent(
            headerTextColor = headerTextColor,
            textColor = textColor,
            accountName = accountName,
            userName = userName
        )
        l_2.a(lazyColumnScope, androidx.compose.runtime.internal.a_2(491025421, itemContent, true), 3)
    }
}
