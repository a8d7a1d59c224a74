/*
 * Captures the pager state, page count and change flags from one EventListCalendarPageIndicators
 * call, so the call can be repeated with a Composer passed in at that time.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.sap.sports.teamone.v2.ui.compose.eventList.calendar

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags

// Runs EventListCalendarPageIndicators again with the captured arguments when its scope restarts.
private class EventListCalendarPageIndicatorsRecompose(
    private val pagerState: PagerState,
    private val pageCount: Int,
    private val changed: Int
) : (Composer, Int) -> Unit {
    override fun invoke(
        composer: Composer,
        flags: Int
    ) {
        // The PagerState is the same object, so a rerun sees its current page, while pageCount
        // stays the number captured at construction.
        EventListCalendarPageIndicators(
            pagerState = pagerState,
            pageCount = pageCount,
            composer = composer,
            changed = updateChangedFlags(changed or 1)
        )
    }
}
