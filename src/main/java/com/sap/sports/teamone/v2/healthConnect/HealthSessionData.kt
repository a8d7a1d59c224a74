/*
 * Holds the figures read for one exercise session and formats durations for display. The nullable
 * fields stay null when an aggregate has no value. The collections are empty rather than null, so
 * callers can iterate them without checks. EMPTY stands for a session that could not be read, with
 * zero times and no figures.
 */
package com.sap.sports.teamone.v2.healthConnect

import android.content.Context
import android.icu.text.MeasureFormat
import android.icu.util.Measure
import android.icu.util.MeasureUnit
import androidx.health.connect.client.records.HeartRateRecord
import androidx.health.connect.client.units.Length
import androidx.health.connect.client.units.Velocity
import java.time.Duration

/**
 * The figures of one Health Connect exercise session: times, aggregates, the heart rate records,
 * and per heart rate zone the time (seconds) and the distance (km) spent in it.
 */
data class HealthSessionData(
    val uid: String,
    val sessionStartTime: Long,
    val sessionEndTime: Long,
    val duration: Duration?,
    val distance: Length?,
    val minimumHR: Long?,
    val maxHeartRate: Long?,
    val averageHeartRate: Long?,
    val heartRateSeries: List<HeartRateRecord>,
    val averageSpeed: Velocity?,
    val heartRateZoneDurations: Map<String, Long>,
    val weightedZoneData: Map<String, Double>
) {
    companion object {
        /** No data: a session that could not be read. */
        @JvmField
        val EMPTY = HealthSessionData(
            "", 0L, 0L, null, null, null, null, null, emptyList(), null, emptyMap(), emptyMap()
        )

        /** The seconds as whole hours and minutes in the context's locale, e.g. "1 hr, 5 min". */
        @JvmStatic
        fun formatHoursAndMinutes(seconds: Long, context: Context): String {
            // The first locale of the configuration's list decides the unit names and their order
            // in the result.
            val locale = context.resources.configuration.locales[0]
            // Whole hours are seconds / 3600, and the remainder is cut down to whole minutes,
            // dropping the leftover seconds. For example, 3900 s gives 1 hour and 5 minutes, and
            // 59 s gives 0 hours and 0 minutes.
            return MeasureFormat.getInstance(locale, MeasureFormat.FormatWidth.SHORT).formatMeasures(
                Measure(seconds / 3600, MeasureUnit.HOUR),
                Measure(seconds % 3600 / 60, MeasureUnit.MINUTE)
            )
        }
    }
}
