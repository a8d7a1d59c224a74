/*
 * Replays an EventListCalendarDialogContent call with its captured callbacks, bitmap, modifier and
 * default when invoked with a composer; the int p2 is not used.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.calendarIntegration

import androidx.compose.runtime.i_2
import androidx.compose.ui.graphics.H_2
import androidx.compose.ui.n_2

internal class EventListCalendarDialogContent2(
    private val onDismiss: () -> Unit,
    private val errorBitmap: H_2,
    private val openCalendar: () -> Unit,
    private val modifier: n_2?,
    private val changed: Int,
    private val default: Int
) :
    (i_2, Int) -> Unit {
    override fun invoke(p1: i_2, p2: Int) {
        // changed is ORed with 1 before c_2.W, so 0x40 becomes 0x41.
        EventListCalendarDialogContent(
            onDismiss,
            errorBitmap,
            openCalendar,
            modifier,
            p1,
            androidx.compose.runtime.c_2.W(changed or 0x1),
            default
        )
    }
}
