/*
 * Holds the arguments of one EventListNoCalendarPermission call and repeats that call with a
 * composer supplied later.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.calendarIntegration

import functions.ComposableFunction2
import functions.DayClickListener
import androidx.compose.runtime.i_2
import androidx.compose.ui.n_2
import com.sap.sports.teamone.v2.eventList.enums.EventListPermissionState
import kotlin.jvm.internal.Lambda

internal class EventListNoCalendarPermissionComposable(
    private val modifier: n_2,
    private val updateAuthorizationState: DayClickListener<EventListPermissionState, Unit>,
    private val changedFlags: Int,
    private val defaultFlags: Int,
) : Lambda<Unit>(2), ComposableFunction2<i_2, Int, Unit> {
    /**
     * The changed parameter is ignored. changedFlags with bit 0 set goes through c_2.W, so 4
     * becomes 5, while defaultFlags is passed as given.
     */
    override fun invoke(composer: i_2, changed: Int) {
        EventListNoCalendarPermission(
            modifier,
            updateAuthorizationState,
            composer,
            androidx.compose.runtime.c_2.W(changedFlags or 1),
            defaultFlags,
        )
    }
}
