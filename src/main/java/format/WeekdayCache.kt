/*
 * Process-wide storage for values the month calendar derives. shortWeekdays starts empty until
 * assigned. The two maps, keyed by month start timestamp, keep every entry put into them, since
 * nothing here removes any.
 */
package format

import app.eventlist.data.CalendarDay

/**
 * Values of the event-list month calendar that are built once per process and reused: the short
 * weekday labels (Monday first) and, per month start timestamp, the week rows and the count of
 * filler days before the first day of the month.
 */
object WeekdayCache {
    var shortWeekdays: List<String> = emptyList()

    val weekRows = HashMap<Long, List<List<CalendarDay>>>()

    val monthRowCounts = HashMap<Long, Int>()
}
