/*
 * Draws a month calendar that pages sideways, one page per month, for every month from the start
 * timestamp's month through the end timestamp's month. EventListCalendar builds or reuses each
 * month's data, keeps the pager in step with the scroll-to-today flag, and tells the caller to
 * scroll its list when the user turns to another month. EventListCalendarPage lays out weekday
 * labels and Monday-first week rows, which are cached per month in WeekdayCache.
 * EventListCalendarWeekRow and EventListCalendarDayText draw each day, with a ring on today and a
 * filled circle on days in the selected set; only those filled days can be clicked.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.calendar

import app.sync.SyncManagerBase

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Card
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.sap.sports.teamone.R

import app.format.CachedDateFormatter
import format.WeekdayCache
import app.eventlist.data.CalendarDay
import app.eventlist.data.EventListCache
import app.eventlist.data.EventListMonthData

import java.text.DateFormatSymbols
import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.temporal.TemporalAdjusters
import java.util.Locale

import kotlinx.coroutines.launch
import androidx.compose.foundation.pager.HorizontalPager

@Composable
fun EventListCalendar(
    modifier: Modifier = Modifier,
    startTimestamp: Long,
    endTimestamp: Long,
    onDayClick: (CalendarDay) -> Unit,
    scrollListToTimestampMonth: (scrollList: Boolean, timestamp: Long) -> Unit,
    scrollListToToday: () -> Unit,
    openUpPageName: String,
    selectedGroupDayTimestamps: Set<Long>,
    scrollToToday: Boolean = false,
    setScrollToToday: (Boolean) -> Unit
) {
    // Only the year and month of this value are used by the loop; it is read in the system zone,
    // while the month bounds below are built in UTC.
    var month = LocalDateTime.ofInstant(Instant.ofEpochMilli(startTimestamp), EventListCache.systemZone)
    val endMonth = LocalDateTime.ofInstant(Instant.ofEpochMilli(endTimestamp), EventListCache.systemZone)

    // calculate all months
    val months = mutableListOf<EventListMonthData>()
    // The end month is included, so a start in month 11 of one year and an end in month 1 of the
    // next give 3 pages.
    while (month.year < endMonth.year || month.year == endMonth.year && month.monthValue <= endMonth.monthValue) {
        val monthValue = month.monthValue
        val year = month.year
        val key = Pair(monthValue, year)
        // Month data is kept in the shared cache under (month, year), so each month is built once
        // and reused by later compositions and calls.
        val data = EventListCache.cache.getOrPut(key) {
            // start and end of month
            val firstOfMonth = LocalDate.of(year, monthValue, 1)
            val endOfMonth = firstOfMonth.withDayOfMonth(firstOfMonth.lengthOfMonth())

            // start and end timestamps for the month
            val startTimestamp = firstOfMonth.atStartOfDay(ZoneId.of("UTC")).toInstant().toEpochMilli()
            // This is the last millisecond of the month's last day, so a 30-day month gets
            // maxTimestamp = minTimestamp + 30 × 86,400,000 − 1.
            val endTimestamp = endOfMonth.atStartOfDay(ZoneId.of("UTC")).plusDays(1).toInstant().toEpochMilli() - 1
            val monthDateTimestamp = month.atZone(ZoneId.of("UTC")).toInstant().toEpochMilli()

            // Without an app context the page name is empty, and then openUpPageName can only
            // match it if it is empty too.
            EventListMonthData(
                if (SyncManagerBase.appContext == null) "" else CachedDateFormatter.formatDateTimeWithContext(monthDateTimestamp, SyncManagerBase.appContext),
                monthValue,
                year,
                firstOfMonth.lengthOfMonth(),
                startTimestamp,
                endTimestamp
            )
        } as EventListMonthData

        months.add(data)
        month = month.plusMonths(1)
    }

    // initial Page
    // calculate the initialPage index based on the openUpPageName
    var initialPage = months.indexOfFirst { it.pageName == openUpPageName }
    // If no page name matches, or there are no months, the pager opens on the first page.
    if (initialPage < 0) initialPage = 0

    val pagerState = rememberPagerState(
        initialPage = initialPage,
        pageCount = { months.size }
    )

    // Stays true until the first run of the page-change effect below, so that run can skip
    // scrolling the list on the initial load.
    var listAnimated = remember { mutableStateOf(true) }

    // Scrolls the list to today and turns the pager to today's month first; the flag is reset once
    // the month shown is today's (the page change runs this again), so a later true triggers again.
    LaunchedEffect(scrollToToday, pagerState.currentPage) {
        if (scrollToToday) {
            scrollListToToday()
            // The page is found by testing the current time against each month's UTC bounds; -1
            // means today lies outside the range of pages.
            val todayPage = months.indexOfFirst { it.minTimestamp <= System.currentTimeMillis() && System.currentTimeMillis() <= it.maxTimestamp }
            if (todayPage > -1 && todayPage != pagerState.currentPage) pagerState.scrollToPage(todayPage)
            else setScrollToToday(false)
        }
    }

    LaunchedEffect(pagerState.currentPage) {
        val msDay24h = (24 * 60 * 60 * 1000)
        // Aims at the middle of the month: with days 30, this is minTimestamp + 15 ×
        // 86,400,000 ms. The division is integer division.
        var targetTimestamp = months[pagerState.currentPage].minTimestamp + (months[pagerState.currentPage].days / 2) * msDay24h

        // if today is within view, scroll to today
        if (System.currentTimeMillis() > months[pagerState.currentPage].minTimestamp &&
            months[pagerState.currentPage].maxTimestamp > System.currentTimeMillis())
        {
            // The window check uses strict comparisons. In today's month the first run goes on to
            // the initial-load return below, and later runs return here, so turning back to
            // today's month leaves the list where it is.
            if (listAnimated.value) {
                targetTimestamp = CachedDateFormatter.startOfDayMillis( Instant.now().toEpochMilli() )
            } else {
                return@LaunchedEffect
            }

        }

        // don't update the list on initial load
        if (listAnimated.value) {
            // The flag is cleared once and never set back, so every later page change reaches the
            // scroll below.
            listAnimated.value = false
            return@LaunchedEffect
        }

        // Only reached on page changes after the first run, for months that do not contain today; a
        // page change of the scroll to today leaves the list at today.
        if (!scrollToToday) scrollListToTimestampMonth(true, targetTimestamp)
    }

    Column {
        Card(
            modifier = modifier,
            backgroundColor = colorResource(id = R.color.background_screen),
            elevation = 4.dp
        ) {
            Column {
                // Page Indicators
                EventListCalendarPageIndicators(pagerState, months.size)

                // A swipe turns the month, as the indicators do.
                HorizontalPager(state = pagerState) { page ->
                    EventListCalendarPage(
                        monthData = months[page],
                        selectedDayTimestamps = selectedGroupDayTimestamps,
                        onDayClick = onDayClick
                    )
                }
            }
        }
        Spacer(modifier = Modifier.height(3.dp))
    }
}

@Composable
fun EventListCalendarPageIndicators(pagerState: PagerState, count: Int) {
    // animateScrollToPage suspends, so the click handler starts it in this scope, which belongs to
    // the composition.
    val coroutineScope = rememberCoroutineScope()
    Row(
        Modifier
            .fillMaxWidth()
            .padding(16.dp)
            .padding(top = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // Draws one dot per month. Only the dots of other pages get a click handler, so tapping
        // the current page's dot does nothing.
        repeat(count) { iteration ->
            Box(
                Modifier
                    .size(10.dp)
                    .clip(CircleShape)
                    .background(if (pagerState.currentPage == iteration) colorResource(id = R.color.text_secondary) else colorResource(id = R.color.text_secondary_lighter))
                    .then( if (pagerState.currentPage != iteration) {Modifier.clickable {
                        coroutineScope.launch {
                            pagerState.animateScrollToPage(iteration)
                        }
                    }} else { Modifier })
            )
        }
    }
}

@Composable
fun EventListCalendarPage(modifier: Modifier = Modifier, monthData: EventListMonthData, selectedDayTimestamps: Set<Long>, onDayClick: (CalendarDay) -> Unit) {
    val textHeaderDark = colorResource(id = R.color.text_header_dark)

    // weekday labels, starting on Monday
    val weekDayLabels = remember {
        // Weekday labels are built once and stored in the shared cache for every later page. For
        // example, "Mon" becomes "Mo", and the order runs Monday through Sunday.
        WeekdayCache.shortWeekdays.ifEmpty {
            // the first entry of shortWeekdays is empty
            val shortWeekdays = DateFormatSymbols.getInstance().shortWeekdays.drop(1)
            // move Sunday to the end
            val mondayFirst = shortWeekdays.drop(1) + shortWeekdays.take(1)

            WeekdayCache.shortWeekdays = mondayFirst.map { day ->
                day.take(1).uppercase(Locale.getDefault()) +
                    day.drop(1).take(1).lowercase(Locale.getDefault())
            }

            WeekdayCache.shortWeekdays
        }
    }

    // Set to 0 when today is outside this month. Because filler days also carry 0, the week row
    // checks for that value before it marks a day as today.
    val todayMillis = System.currentTimeMillis()
        .takeIf { it in monthData.minTimestamp..monthData.maxTimestamp }
        ?.let { CachedDateFormatter.startOfDayMillis(it) } ?: 0L

    Column(
        modifier = modifier
            .padding(horizontal = 16.dp, vertical = 4.dp)
    ){
        Row(
            modifier = Modifier
                .fillMaxWidth()
        ) {
            weekDayLabels.forEach { day ->
                Text(
                    text = day,
                    style = MaterialTheme.typography.subtitle1,
                    textAlign = TextAlign.Center,
                    color = textHeaderDark,
                    modifier = Modifier
                        .weight(1f)
                        .padding(bottom = 4.dp)
                )
            }
        }

        // split the month into week rows
        val weekRows = WeekdayCache.weekRows.getOrPut(monthData.minTimestamp) {
            // number of days of the first week that lie outside the month
            val monthRowCounts = WeekdayCache.monthRowCounts.getOrPut(monthData.minTimestamp) {
                // Read in UTC, the same zone that produced minTimestamp, so the result is the
                // first day of the month at midnight.
                val firstDayOfMonth = LocalDateTime.ofInstant(Instant.ofEpochMilli(monthData.minTimestamp), ZoneId.of("UTC"))
                val month = firstDayOfMonth.month
                // For a month that starts on Wednesday, this goes back to Monday, and the matching
                // Sunday is the end of that first week.
                var firstMonday = firstDayOfMonth.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
                val lastSunday = firstDayOfMonth.with(TemporalAdjusters.nextOrSame(DayOfWeek.SUNDAY))

                var weeks = 0
                // Counts the days of the first week that fall in the previous month. A Wednesday
                // start gives 2, a Monday start gives 0 and a Sunday start gives 6, and that many
                // empty cells lead the grid.
                while (!firstMonday.isAfter(lastSunday)) {
                    if (firstMonday.month != month) {
                        weeks++
                    }
                    firstMonday = firstMonday.plusDays(1)
                }

                weeks
            }

            val calendarDays = mutableListOf<CalendarDay>()

            // add filler days before the first day of the month
            for (i in 1..monthRowCounts) {
                calendarDays.add(CalendarDay(0, 0L))
            }

            // build days
            var iterator = 1
            var currentTimestamp = monthData.minTimestamp
            // Steps one day at a time from minTimestamp up to, but not including, maxTimestamp.
            // This gives exactly one entry per day, for example 30 entries for a 30-day month.
            while (currentTimestamp < monthData.maxTimestamp) {
                calendarDays.add(
                    CalendarDay(
                        iterator,
                        CachedDateFormatter.startOfDayMillis(currentTimestamp)
                    )
                )

                // A fixed 24-hour step works because the bounds are in UTC, which has no
                // daylight-saving shifts.
                currentTimestamp += 24 * 60 * 60 * 1000
                iterator++
            }

            // add filler days to complete the last week
            val daysToAdd = (7 - calendarDays.size % 7) % 7
            // Pads the grid to whole weeks. With 2 leading blanks and 30 days there are 32 cells,
            // 32 % 7 = 4, and 7 − 4 = 3 trailing blanks give 35 cells, or 5 rows. A count of 35
            // already gives (7 − 0) % 7 = 0, so nothing is added.
            if (daysToAdd > 0) {
                for (i in 1..daysToAdd) {
                    calendarDays.add(CalendarDay(0, 0L))
                }
            }

            // Each chunk of 7 cells becomes one Monday-to-Sunday row.
            calendarDays.chunked(7)
        }

        weekRows.forEach { weekDays ->
            EventListCalendarWeekRow(todayMillis, weekDays, selectedDayTimestamps, onDayClick)
        }
    }
}

@Composable
fun EventListCalendarWeekRow(
    todayMillis: Long,
    weekDays: List<CalendarDay>,
    relevantDays: Set<Long>,
    onDayClick: (CalendarDay) -> Unit,
) {
    val primary = colorResource(id = R.color.primary)
    val danger_bg = colorResource(id = R.color.danger_bg)

    Row(
        modifier = Modifier
            .fillMaxWidth()
    ) {
        // Each cell takes an equal share of the row's width and is kept square. Filler cells still
        // draw their box, so the seven columns stay lined up.
        weekDays.forEach { day ->
            val isToday = day.timestamp == todayMillis && todayMillis != 0L

            // Day timestamps come from the same startOfDayMillis call used for todayMillis, so
            // they can be compared with today and with the selected set.
            val isRelevant = day.timestamp != 0L && relevantDays.contains(day.timestamp)

            Box(
                modifier = Modifier
                    .weight(1f)
                    .aspectRatio(1f)
                    .padding(8.dp)
                    .background( if (isRelevant) { danger_bg } else { Color.Transparent }, CircleShape)
                    .border( if (isToday) 2.dp else 0.dp, if (isToday) primary else Color.Transparent, CircleShape),
                contentAlignment = Alignment.TopEnd
            ) {
                // Filler cells, which have timestamp 0, show no number and cannot be clicked.
                if (day.timestamp != 0L) {
                    // The click lambda is remembered per callback and day, so unchanged cells get
                    // the same lambda object on recomposition.
                    EventListCalendarDayText(day.dayOfMonth, isRelevant, remember(onDayClick, day) {
                        { onDayClick(day) }
                    })
                }
            }
        }
    }
}

@Composable
fun EventListCalendarDayText(dayOfMonth: Int, bold: Boolean, onClick: () -> Unit) {
    val primary = colorResource(id = R.color.primary)
    val textHeader = colorResource(id = R.color.text_header)

    // Only days in the selected set are clickable, because enabled follows bold. Those days are
    // also drawn semibold in the primary color, and the ripple is unbounded so it spreads past the
    // text.
    Text(
        text = dayOfMonth.toString(),
        modifier = Modifier
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = ripple(bounded = false),
                enabled = bold,
                onClick = remember(onClick) { { onClick() } }
            ),
        color = if (bold) primary else textHeader,
        fontWeight = if (bold) FontWeight.SemiBold else FontWeight.Normal,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.body1
    )
}
