/*
 * Captures every argument of one EventListCalendar call so the call can be repeated as it was
 * first made. These are the modifier, the start and end timestamps, the callbacks for day clicks
 * and list scrolling, the page name to open, the selected days, and the scroll-to-today flag with
 * its setter. Only the Composer and the change flags come from outside at invoke time.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.sap.sports.teamone.v2.ui.compose.eventList.calendar

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier

// Runs EventListCalendar again with the captured arguments when its scope restarts.
private class EventListCalendarRecompose(
    private val modifier: Modifier,
    private val startTimestamp: Long,
    private val endTimestamp: Long,
    private val onDayClick: (Long) -> Unit,
    private val scrollListToTimestampMonth: (Long, Long) -> Unit,
    private val scrollListToToday: () -> Unit,
    private val openUpPageName: String,
    private val selectedGroupDayTimestamps: Set<Long>,
    private val scrollToTodayPage: Boolean,
    private val setScrollToToday: (Boolean) -> Unit,
    private val changed: Int,
    private val defaultFlags: Int
) : (Composer, Int) -> Unit {
    override fun invoke(
        composer: Composer,
        flags: Int
    ) {
        // The callbacks are the same instances first received, and no value is recomputed. The
        // changed flags get their lowest bit set and go through updateChangedFlags, while
        // defaultFlags is passed on unchanged.
        EventListCalendar(
            modifier = modifier,
            startTimestamp = startTimestamp,
            endTimestamp = endTimestamp,
            onDayClick = onDayClick,
            scrollListToTimestampMonth = scrollListToTimestampMonth,
            scrollListToToday = scrollListToToday,
            openUpPageName = openUpPageName,
            selectedGroupDayTimestamps = selectedGroupDayTimestamps,
            scrollToTodayPage = scrollToTodayPage,
            setScrollToToday = setScrollToToday,
            composer = composer,
            changed = updateChangedFlags(changed or 1),
            defaultFlags = defaultFlags
        )
    }
}
