/*
 * Holds the arguments of one EventListCalendarInfo call and repeats that call with a composer
 * supplied later.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.calendarIntegration

import functions.ComposableFunction2
import functions.UnitAction
import androidx.compose.runtime.i_2
import androidx.compose.ui.graphics.H_2
import androidx.compose.ui.n_2
import kotlin.jvm.internal.Lambda

internal class EventListCalendarInfoComposable(
    private val errorIndicator: H_2?,
    private val openCalendar: UnitAction<Unit>,
    private val modifier: n_2,
    private val changedFlags: Int,
    private val defaultFlags: Int,
) : Lambda<Unit>(2), ComposableFunction2<i_2, Int, Unit> {
    /**
     * The changed argument is ignored. Instead, the stored changedFlags with bit 0 set go through
     * c_2.W, so 6 becomes 7 and 7 stays 7.
     */
    override fun invoke(composer: i_2, changed: Int) {
        EventListCalendarInfo(
            errorIndicator,
            openCalendar,
            modifier,
            composer,
            androidx.compose.runtime.c_2.W(changedFlags or 1),
            defaultFlags,
        )
    }
}
