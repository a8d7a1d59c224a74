/*
 * Wraps EventListNoSync as a lambda taking a composer and an int. invoke ignores its own changed
 * argument and forwards the captured $changed with bit 0 forced on, through c_2.W.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.calendarIntegration

import androidx.compose.runtime.i_2
import androidx.compose.runtime.c_2

internal class EventListNoSyncPreviewContent(
    private val accountName: String,
    private val userName: String,
    private val `$changed`: Int,
) : (i_2, Int) -> Unit {
    override fun invoke(composer: i_2, changed: Int) {
        EventListNoSync(
            accountName,
            userName,
            composer,
            c_2.W(`$changed` or 1)
        )
    }
}
