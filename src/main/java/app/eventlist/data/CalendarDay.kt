package app.eventlist.data

/**
 * A cell of the month calendar: the day of the month and its start-of-day timestamp; 0 and 0L for
 * the blank cells before the first and after the last day.
 */
data class CalendarDay(val dayOfMonth: Int, val timestamp: Long)
