/*
 * Describes one month page: name, month, year, day count and timestamp bounds.
 */
package app.eventlist.data

data class EventListMonthData(val pageName: String, val month: Int, val year : Int, val days : Int, val minTimestamp: Long, val maxTimestamp: Long)
