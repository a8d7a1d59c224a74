/*
 * Wraps a Health Connect client to report availability, check permissions, read exercise, heart
 * rate and distance records, and condense one session into a HealthSessionData summary.
 * availability is Compose state that is set in init and again on each updateAvailability call,
 * while the client is created lazily on first read. readAssociatedSessionData drives the main
 * path. It loads the session by uid, aggregates metrics over its span, and reads paged heart rate
 * and distance records through readRecords. It then passes them to the companion's zone helpers,
 * which both first collapse the samples into constant-bpm segments.
 */
package com.sap.sports.teamone.v2.healthConnect

import android.content.Context
import android.os.Build
import android.util.Log
import android.util.Pair
import androidx.compose.runtime.mutableStateOf
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.records.DistanceRecord
import androidx.health.connect.client.records.ExerciseSessionRecord
import androidx.health.connect.client.records.HeartRateRecord
import androidx.health.connect.client.records.Record
import androidx.health.connect.client.request.AggregateRequest
import androidx.health.connect.client.request.ReadRecordsRequest
import androidx.health.connect.client.time.TimeRangeFilter
import androidx.health.connect.client.units.Velocity
import app.util.Logger
import java.time.Duration
import java.time.Instant
import kotlin.reflect.KClass

class HealthConnectManager(val context: Context) {
    /**
     * Created on first access, so construction and updateAvailability only make the static
     * getSdkStatus call.
     */
    private val healthConnectClient by lazy { HealthConnectClient.getOrCreate(context) }

    /**
     * Starts as NOT_SUPPORTED until init runs the check; UI reading this state recomposes when it
     * changes.
     */
    val availability =
        mutableStateOf(HealthConnectAvailability.NOT_SUPPORTED)

    init {
        updateAvailability()
    }

    /**
     * Status 3 maps to INSTALLED; any other status becomes NOT_INSTALLED on API 27 and above, and
     * NOT_SUPPORTED below that.
     */
    fun updateAvailability() {
        val sdk =
            HealthConnectClient.getSdkStatus(context, "com.google.android.apps.healthdata")
        availability.value = if (sdk == 3) {
            HealthConnectAvailability.INSTALLED
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            HealthConnectAvailability.NOT_INSTALLED
        } else {
            HealthConnectAvailability.NOT_SUPPORTED
        }
    }

    /**
     * True only when every requested permission is granted; an empty set gives true.
     */
    suspend fun hasAllPermissions(permissions: Set<String>): Boolean {
        return healthConnectClient
            .permissionController
            .getGrantedPermissions()
            .containsAll(permissions)
    }

    /**
     * Sends one request and returns that response's records, without following a page token as
     * readRecords does.
     */
    suspend fun readExerciseSessions(start: Instant, end: Instant): List<ExerciseSessionRecord> {
        val request = ReadRecordsRequest(
            ExerciseSessionRecord::class,
            timeRangeFilter = TimeRangeFilter.between(start, end)
        )
        val response = healthConnectClient.readRecords(request)
        return response.records
    }

    /**
     * Repeats the request, passing each response's page token into the next, until the token is
     * null or empty. An IllegalStateException ends the loop, and the pages already read are still
     * returned. Other exceptions propagate.
     */
    suspend fun <T : Record> readRecords(
        start: Instant,
        end: Instant,
        recordType: KClass<T>
    ): List<T> {
        val records: MutableList<T> = mutableListOf()
        var pageToken: String? = null
        try {
            do {
                val request = ReadRecordsRequest(
                    recordType = recordType,
                    timeRangeFilter = TimeRangeFilter.between(start, end),
                    pageToken = pageToken
                )
                val response = healthConnectClient.readRecords(request)
                records.addAll(response.records)
                pageToken = response.pageToken
            } while (!pageToken.isNullOrEmpty())
        } catch (e: IllegalStateException) {
            val message = "Error reading health connect heart rate records: ${e.message}"
            if (Logger.level <= Log.INFO) {
                Log.i(Logger.tag(this::class.java), message, e)
            }
        }
        return records
    }

    /**
     * Aggregates duration, distance and bpm min, max and average over the session's span, and
     * reads raw heart rate and distance records over the same span for the speed and zone figures.
     * Any exception is logged and yields HealthSessionData.EMPTY.
     */
    suspend fun readAssociatedSessionData(
        uid: String,
        heartRateZones: List<HeartRateZone>
    ): HealthSessionData {
        try {
            val response = healthConnectClient.readRecord(ExerciseSessionRecord::class, uid)
            val timeRangeFilter = TimeRangeFilter.between(
                response.record.startTime,
                response.record.endTime
            )
            val aggregateResponse =
                healthConnectClient.aggregate(AggregateRequest(
                    metrics = setOf(
                        ExerciseSessionRecord.EXERCISE_DURATION_TOTAL,
                        HeartRateRecord.BPM_AVG,
                        HeartRateRecord.BPM_MAX,
                        HeartRateRecord.BPM_MIN,
                        DistanceRecord.DISTANCE_TOTAL
                    ),
                    timeRangeFilter = timeRangeFilter
                ))

            val heartRateRecords = readRecords(
                response.record.startTime,
                response.record.endTime,
                HeartRateRecord::class
            )
            val distanceRecords = readRecords(response.record.startTime, response.record.endTime, DistanceRecord::class)
            val heartRateZoneDurations = calculateZoneDurations(heartRateRecords, heartRateZones)
            val weightedZoneData = calculateWeightedZoneTotals(heartRateRecords, distanceRecords, heartRateZones, java.time.Duration.between(response.record.startTime, response.record.endTime).seconds)

            // Average speed divides the summed raw distance by the span in whole seconds, and is
            // null when the span is under one second. For example, 3000 m over 1200 s gives 2.5
            // m/s.
            return HealthSessionData(
                uid = uid,
                sessionStartTime = response.record.startTime.toEpochMilli(),
                sessionEndTime = response.record.endTime.toEpochMilli(),
                duration = aggregateResponse[ExerciseSessionRecord.EXERCISE_DURATION_TOTAL],
                distance = aggregateResponse[DistanceRecord.DISTANCE_TOTAL],
                minimumHR = aggregateResponse[HeartRateRecord.BPM_MIN],
                maxHeartRate = aggregateResponse[HeartRateRecord.BPM_MAX],
                averageHeartRate = aggregateResponse[HeartRateRecord.BPM_AVG],
                heartRateSeries = heartRateRecords,
                averageSpeed = Duration.between(
                    response.record.startTime, response.record.endTime
                ).seconds.takeIf { it > 0 }?.let { seconds ->
                    Velocity.metersPerSecond(distanceRecords.sumOf { it.distance.inMeters } / seconds)
                },
                heartRateZoneDurations = heartRateZoneDurations,
                weightedZoneData = weightedZoneData
            )
        } catch (e: Exception) {
            Logger.error(
                this::class.java,
                "Error reading exercise session data: ${e.message}"
            )
            return HealthSessionData.EMPTY
        }
    }

    companion object {
        // Merges consecutive samples with the same bpm into segments with their duration.
        private fun toHeartRateSegments(records: List<HeartRateRecord>): List<HeartRateWithDuration> {
            // Samples are flattened in list order without sorting, so segment timing assumes
            // chronological records and samples.
            val allSamples = records.flatMap { record ->
                record.samples.map { Pair(it.time, it.beatsPerMinute.toDouble()) } // Converts Long bpm to Double
            }

            if (allSamples.isEmpty()) return emptyList()

            val result = mutableListOf<HeartRateWithDuration>()
            var segmentStart = allSamples[0].first
            var currentBpm = allSamples[0].second

            // A segment closes at the first sample whose bpm differs, so its duration runs up to
            // that sample. For example, 100 bpm at 0 s and 5 s, then 120 bpm at 10 s and 20 s,
            // gives (100, 10 s) and (120, 10 s).
            for (i in 1 until allSamples.size) {
                val time = allSamples[i].first
                val bpm = allSamples[i].second

                if (bpm != currentBpm) {
                    val duration = Duration.between(segmentStart, time)
                    result.add(HeartRateWithDuration(currentBpm, duration))
                    segmentStart = time
                    currentBpm = bpm
                }
            }

            // The open segment ends at the last sample's time, so a single sample yields one
            // zero-length segment.
            allSamples.lastOrNull()?.let { last ->
                val duration = Duration.between(segmentStart, last.first)
                result.add(HeartRateWithDuration(currentBpm, duration))
            }

            return result
        }

        /**
         * Every zone id is seeded with 0, so unvisited zones still appear, and the !! below relies
         * on that. Each segment adds its whole seconds to the first zone in list order that
         * contains its bpm. Segments that match no zone are dropped.
         */
        internal fun calculateZoneDurations(
            records: List<HeartRateRecord>,
            zones: List<HeartRateZone>
        ): Map<String, Long> {
            val heartRateSegments = toHeartRateSegments(records)
            val zoneDurations = mutableMapOf<String, Long>()

            zones.forEach {
                zoneDurations[it.id] = 0L
            }

            heartRateSegments.forEach { segment ->
                val matchingZone = zones.find { it.contains(segment.bpm) }

                matchingZone?.let { zone ->
                    zoneDurations[zone.id] = zoneDurations[zone.id]!! + segment.duration.seconds
                }
            }
            return zoneDurations
        }

        // Splits the total distance (in km) over the zones by the time spent in each.
        internal fun calculateWeightedZoneTotals(
            records: List<HeartRateRecord>,
            distanceRecords: List<DistanceRecord>,
            zones: List<HeartRateZone>,
            totalDurationSeconds: Long,
        ): Map<String, Double> {
            val segments = toHeartRateSegments(records)

            val zoneWeightedTotals = mutableMapOf<String, Double>()
            zones.forEach { zone ->
                zoneWeightedTotals[zone.id] = 0.0
            }

            val totalDistance = distanceRecords.sumOf { it.distance.inMeters }
            segments.forEach { segment ->
                val bpm = segment.bpm
                val zone = zones.firstOrNull { bpm in it }

                if (zone != null) {
                    // Each segment gets distance × segment seconds / session seconds, converted to
                    // km. For example, 5000 m, a 600 s segment and an 1800 s session give
                    // 5000×600/1800/1000 ≈ 1.67 km. Time outside every zone, or before the first
                    // sample or after the last, gets no share.
                    val totalWeight = (totalDistance * segment.duration.seconds)/totalDurationSeconds/1000
                    zoneWeightedTotals[zone.id] = zoneWeightedTotals[zone.id]!! + totalWeight
                }
            }

            return zoneWeightedTotals
        }
    }
}
