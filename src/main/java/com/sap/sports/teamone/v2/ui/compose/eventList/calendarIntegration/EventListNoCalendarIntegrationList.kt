/*
 * Adds the no-integration content to a lazy list. invoke calls l_2.a on the received scope with an
 * EventListNoCalendarIntegrationItem wrapped by a_2, together with the constants -176670044, true
 * and 3.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.calendarIntegration

import functions.DayClickListener
import functions.UnitAction
import androidx.compose.foundation.lazy.l_2
import com.sap.sports.teamone.v2.eventList.enums.EventListPermissionState
import kotlin.jvm.internal.Lambda

internal class EventListNoCalendarIntegrationList(
    private val showNoPermissionInfo: Boolean,
    private val setPermissionState: DayClickListener<EventListPermissionState, Unit>,
    private val activateCalendarIntegration: UnitAction<Unit>,
) : Lambda<Unit>(1), DayClickListener<l_2, Unit> {
    override fun invoke(lazyColumn: l_2) {
        l_2.a(
            lazyColumn,
            androidx.compose.runtime.internal.a_2(
                -176670044,
                EventListNoCalendarIntegrationItem(
                    showNoPermissionInfo,
                    setPermissionState,
                    activateCalendarIntegration,
                ),
                true
            ),
            3
        )
    }
}
