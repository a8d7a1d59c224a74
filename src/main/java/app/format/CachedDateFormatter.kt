package app.format

import android.content.Context
import android.text.format.DateUtils
import android.text.format.DateUtils.FORMAT_NO_MONTH_DAY
import android.text.format.DateUtils.FORMAT_NUMERIC_DATE
import android.text.format.DateUtils.FORMAT_SHOW_DATE
import android.text.format.DateUtils.FORMAT_SHOW_TIME
import android.text.format.DateUtils.FORMAT_SHOW_WEEKDAY
import android.text.format.DateUtils.FORMAT_SHOW_YEAR
import app.sync.SyncManagerBase
import app.util.DateUtils2
import java.time.Instant
import java.time.ZoneId
import java.time.ZoneOffset
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import kotlin.time.Duration.Companion.days

object CachedDateFormatter {
    /**
     * Each cache keeps every distinct key forever and gives no eviction.
     */
    private val contextDateTimeCache = LinkedHashMap<Long, String>()
    private val timeRangeCache = LinkedHashMap<Pair<Long, Long>, String>()
    private val dateRangeCache = LinkedHashMap<Pair<Long, Long>, String>()
    private val timeCache = LinkedHashMap<Long, String>()
    private val dateTimeCache = LinkedHashMap<Long, String>()

    private val monthRangeCache = LinkedHashMap<Long, Pair<Long, Long>>()

    private val zoneId: ZoneId = ZoneId.systemDefault()
    /**
     * Fixed at class load; later changes to the offset or default zone are not reflected.
     */
    private val zoneOffset: ZoneOffset = zoneId.rules.getOffset(Instant.now())

    // Helper function to format the date range efficiently
    fun formatDateRange(start: Long, end: Long): String {
        return dateRangeCache.getOrPut(start to end) {
            // Ranges longer than one day show numeric dates only; shorter ones fall back to a
            // single start timestamp.
            if (end - start > 1.days.inWholeMilliseconds)
                DateUtils.formatDateRange(
                    SyncManagerBase.appContext!!,
                    start,
                    end,
                    FORMAT_SHOW_DATE or FORMAT_SHOW_YEAR or FORMAT_NUMERIC_DATE
                )
            else
                DateUtils2.formatDateTime(start)
        }
    }

    // Helper function to format the time range efficiently
    fun formatTimeRange(start: Long, end: Long): String {
        return timeRangeCache.getOrPut(start to end) {
            // Same-day ranges show only times; spans crossing midnight add the numeric date and
            // year.
            if (startOfDayMillis(start) == startOfDayMillis(end)) {
                DateUtils.formatDateRange(SyncManagerBase.appContext!!, start, end, FORMAT_SHOW_TIME)
            } else
                DateUtils.formatDateRange(
                    SyncManagerBase.appContext!!,
                    start,
                    end,
                    FORMAT_SHOW_TIME or FORMAT_SHOW_YEAR or FORMAT_NUMERIC_DATE or FORMAT_SHOW_DATE
                )

        }
    }

    // Helper function to format a timestamp and cache it
    fun formatTime(epochMillis: Long): String {
        return timeCache.getOrPut(epochMillis) {
            val dateFormat = DateUtils2.isoFormatWithOffset
            val timeFormat = android.text.format.DateFormat.getTimeFormat(SyncManagerBase.appContext!!)
            if (epochMillis != 0L) timeFormat.format(Date(epochMillis)) else ""
        }
    }

    // Helper function to format a timestamp and cache it
    fun formatDateTime2(epochMillis: Long): String {
        return dateTimeCache.getOrPut(epochMillis) {
            val flags =
                (FORMAT_SHOW_DATE or FORMAT_SHOW_WEEKDAY or FORMAT_SHOW_YEAR or FORMAT_NUMERIC_DATE)
            DateUtils.formatDateTime(SyncManagerBase.appContext, epochMillis, flags)
        }
    }

    // Helper function to format a timestamp and cache it
    fun formatDateTimeWithContext(epochMillis: Long, context: Context): String {
        // Keyed by time alone, so a result formatted with one context is returned for any later
        // context.
        return contextDateTimeCache.getOrPut(epochMillis) {
            val flags =
                (FORMAT_SHOW_DATE or FORMAT_NO_MONTH_DAY or FORMAT_SHOW_YEAR)
            DateUtils.formatDateTime(context, epochMillis, flags)
        }
    }

    // Helper function to get month start and end in UTC
    fun monthBounds(offset: Long): Pair<Long, Long> {
        // Bounds are computed in UTC regardless of the device zone, and are not cached.
        val zoneId0 = java.time.ZoneId.of("UTC")
        val refDate = java.time.Instant.ofEpochMilli(offset).atZone(zoneId0)
        val month = java.time.YearMonth.from(refDate)

        val start = month.atDay(1)
            .atStartOfDay(refDate.zone).toInstant()

        // LocalTime.MAX makes the end the last millisecond of the month once truncated by
        // toEpochMilli.
        val end = month.atEndOfMonth()
            .atTime(java.time.LocalTime.MAX)
            .toInstant(refDate.offset)

        return Pair(start.toEpochMilli(), end.toEpochMilli())
    }

    // Method to convert epoch millis to the start of the day
    fun startOfDayMillis(epochMillis: Long): Long =
        startOfDayCache.getOrPut(epochMillis) {
            // Uses the zone offset in effect at the given instant. Example: 3_600_000 with offset
            // +3600s gives (3_600_000 + 3_600_000) / 86_400_000 = 0, epoch day 0.
            val offsetAtTime = zoneId.rules.getOffset(Instant.ofEpochMilli(epochMillis))
            val epochDays = (epochMillis + offsetAtTime.totalSeconds * 1000) / 86_400_000
            val date = java.time.LocalDate.ofEpochDay(epochDays)
            val startOfDay = date.atStartOfDay(zoneId).toInstant()
            startOfDay.toEpochMilli()
        }


    /**
     * Concurrent map, unlike the LinkedHashMap caches, which are unsynchronized and grow without
     * bound.
     */
    private val startOfDayCache: ConcurrentHashMap<Long, Long> = ConcurrentHashMap()
    val monthStartCache = LinkedHashMap<Long, Long>()
    private val weekStartCache = LinkedHashMap<Long, Long>()
    private val yearStartCache = LinkedHashMap<Long, Long>()
    private val quarterStartCache = LinkedHashMap<Long, Long>()

    // True when both times fall on the same day of the device zone
    fun isSameDay(first: Long, second: Long): Boolean =
        startOfDayMillis(first) == startOfDayMillis(second)

    // Start of each day a timed event touches, from the day of start to the day of end
    fun crossDayStarts(start: Long, end: Long): List<Long> {
        val days = ArrayList<Long>()
        var day = Instant.ofEpochMilli(startOfDayMillis(start)).atZone(zoneId).toLocalDate()
        val lastDay = Instant.ofEpochMilli(startOfDayMillis(end)).atZone(zoneId).toLocalDate()
        while (!day.isAfter(lastDay)) {
            days.add(day.atStartOfDay(zoneId).toInstant().toEpochMilli())
            day = day.plusDays(1)
        }
        return days
    }

    // Start of each day of an all-day event, given its first and last date (yyyy-MM-dd), both included
    fun allDayCrossDays(startDate: String, endDate: String): List<Long> {
        val days = ArrayList<Long>()
        var day = java.time.LocalDate.parse(startDate)
        val lastDay = java.time.LocalDate.parse(endDate)
        while (!day.isAfter(lastDay)) {
            days.add(day.atStartOfDay(zoneId).toInstant().toEpochMilli())
            day = day.plusDays(1)
        }
        return days
    }

    // Start of the day of an all-day event's date (yyyy-MM-dd)
    fun startOfDayMillis(date: String): Long =
        java.time.LocalDate.parse(date).atStartOfDay(zoneId).toInstant().toEpochMilli()
}
