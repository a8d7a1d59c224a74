/*
 * Stand-in for the phone's Health Connect (stubs/device), the platform's health service (`healthconnect`) that
 * androidx.health.connect's client reaches through android.health.connect.HealthConnectManager. It holds the phone
 * owner's exercise sessions, heart-rate samples and distances, seeded from stubs/device/health-connect.json (days
 * count from today, times of day in the device's zone; -Ddevice.health=<file> names another seed), and answers the
 * manager's reads and aggregations of them. Reads need the app's read permission of the record type, granted by
 * the device's permission dialog (`allow`, Permissions.kt), which records the grant in the package manager where the
 * client's getGrantedPermissions reads it; the permission request itself is the runtime permission dialog.
 * The device registers the service on boot (Device.kt); Robolectric installs the shadow (robolectric.properties).
 */
package device

import android.content.pm.PackageManager
import android.health.connect.AggregateRecordsRequest
import android.health.connect.AggregateRecordsResponse
import android.health.connect.AggregateResult
import android.health.connect.HealthConnectException
import android.health.connect.HealthConnectManager
import android.health.connect.HealthPermissions
import android.health.connect.ReadRecordsRequest
import android.health.connect.ReadRecordsRequestUsingFilters
import android.health.connect.ReadRecordsRequestUsingIds
import android.health.connect.ReadRecordsResponse
import android.health.connect.TimeInstantRangeFilter
import android.health.connect.aidl.IHealthConnectService
import android.health.connect.datatypes.DataOrigin
import android.health.connect.datatypes.DistanceRecord
import android.health.connect.datatypes.ExerciseSessionRecord
import android.health.connect.datatypes.ExerciseSessionType
import android.health.connect.datatypes.HeartRateRecord
import android.health.connect.datatypes.IntervalRecord
import android.health.connect.datatypes.Metadata
import android.health.connect.datatypes.Record
import android.health.connect.datatypes.units.Length
import android.os.OutcomeReceiver
import java.io.File
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.util.concurrent.Executor
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowServiceManager

/**
 * Holds only the seeded exercise, heart-rate and distance records. It reads and aggregates them
 * without the request's data-origin filter, which the real manager applies.
 */
@Implements(HealthConnectManager::class)
class HealthConnect {
    @Implementation
    fun <T : Record> readRecords(request: ReadRecordsRequest<T>, executor: Executor,
                                 callback: OutcomeReceiver<ReadRecordsResponse<T>, HealthConnectException>) {
        val refused = refusal(request.recordType)
        // Only an instant time range works here: a LocalTimeRangeFilter, which the real manager
        // accepts, fails on the cast below. An id filter matches record ids but never client
        // record ids.
        val records = records.filterIsInstance(request.recordType).filter { record ->
            when (request) {
                is ReadRecordsRequestUsingIds -> request.recordIdFilters.any { it.id == record.metadata.id }
                is ReadRecordsRequestUsingFilters -> within(record, request.timeRangeFilter as TimeInstantRangeFilter)
                else -> false
            }
        }
        // All matches come in one response with page token -1, so the request's page size is
        // ignored, whereas the real manager returns at most that many records per page.
        executor.execute { if (refused != null) callback.onError(refused) else callback.onResult(ReadRecordsResponse(records, -1)) }
    }

    /** The aggregations that the app asks for: exercise duration, heart rate (min, max, average) and distance. */
    @Implementation
    fun <T> aggregate(request: AggregateRecordsRequest<T>, executor: Executor,
                      callback: OutcomeReceiver<AggregateRecordsResponse<T>, HealthConnectException>) {
        // This is the same cast as in readRecords: a local time range, valid for the real manager,
        // fails here.
        val range = request.timeRangeFilter as TimeInstantRangeFilter
        val inRange = records.filter { within(it, range) }
        val bpm = inRange.filterIsInstance<HeartRateRecord>().flatMap { it.samples }
            .filter { !it.time.isBefore(range.startTime) && it.time.isBefore(range.endTime) }.map { it.beatsPerMinute }
        var refused: HealthConnectException? = null
        val results = HashMap<Int, AggregateResult<*>>()
        // An aggregation outside these five throws UnsupportedOperationException straight to the
        // caller instead of being computed, whereas the real manager computes further types such
        // as step counts.
        request.aggregationTypes.forEach { type ->
            val (value, recordType) = when (type) {
                ExerciseSessionRecord.EXERCISE_DURATION_TOTAL -> inRange.filterIsInstance<ExerciseSessionRecord>()
                    .sumOf { Duration.between(maxOf(it.startTime, range.startTime), minOf(it.endTime, range.endTime)).toMillis() } to ExerciseSessionRecord::class.java
                HeartRateRecord.BPM_MIN -> bpm.minOrNull() to HeartRateRecord::class.java
                HeartRateRecord.BPM_MAX -> bpm.maxOrNull() to HeartRateRecord::class.java
                HeartRateRecord.BPM_AVG -> (if (bpm.isEmpty()) null else bpm.sum() / bpm.size) to HeartRateRecord::class.java
                DistanceRecord.DISTANCE_TOTAL -> Length.fromMeters(inRange.filterIsInstance<DistanceRecord>().sumOf { it.distance.inMeters }) to DistanceRecord::class.java
                else -> throw UnsupportedOperationException("aggregation ${type.aggregationTypeIdentifier}")
            }
            refused = refused ?: refusal(recordType)
            if (value != null) results[type.aggregationTypeIdentifier] = AggregateResult(value).setDataOrigins(listOf(ORIGIN))
        }
        executor.execute { refused?.let { callback.onError(it) } ?: callback.onResult(AggregateRecordsResponse(results)) }
    }

    companion object {
        /** The app that wrote the records: a fitness tracker's companion app. */
        private const val ORIGIN = "device.fitness"

        /** The read permission of each record type that the store holds. */
        private val READ_PERMISSIONS = mapOf<Class<out Record>, String>(ExerciseSessionRecord::class.java to HealthPermissions.READ_EXERCISE,
            HeartRateRecord::class.java to HealthPermissions.READ_HEART_RATE, DistanceRecord::class.java to HealthPermissions.READ_DISTANCE)

        /** The seeded records of the phone's owner. */
        val records: List<IntervalRecord> by lazy { seed(File(System.getProperty("device.health") ?: "stubs/device/health-connect.json")) }

        /** Registers the service under its name, as the phone's system server does; the shadow above answers it. */
        fun install() {
            ShadowServiceManager.addBinderService("healthconnect", IHealthConnectService::class.java, IHealthConnectService.Default())
        }

        /** A record within the range: it starts before the range ends and ends after it starts. */
        private fun within(record: Record, range: TimeInstantRangeFilter) = record is IntervalRecord &&
            record.startTime.isBefore(range.endTime) && record.endTime.isAfter(range.startTime)

        /** Health Connect refuses a read of a type whose read permission the app does not hold. */
        private fun refusal(type: Class<out Record>): HealthConnectException? {
            val permission = READ_PERMISSIONS.getValue(type)
            return if (RuntimeEnvironment.getApplication().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) null
            else HealthConnectException(HealthConnectException.ERROR_SECURITY, "Caller doesn't have $permission")
        }

        /**
         * Each seed session (`id`, `title`, `type` as named in ExerciseSessionType, `day`, `start`, `end`, `distance` in
         * m, `heartRate`: bpm samples spread evenly from start to end) gives an exercise session, a heart-rate record
         * and a distance record.
         */
        private fun seed(file: File): List<IntervalRecord> {
            val sessions = JSONObject(file.readText()).getJSONArray("sessions")
            val zone = ZoneId.systemDefault()
            return (0 until sessions.length()).flatMap { i ->
                val s = sessions.getJSONObject(i)
                val day = LocalDate.now(zone).plusDays(s.getLong("day"))
                val start = day.atTime(LocalTime.parse(s.getString("start"))).atZone(zone)
                val end = day.atTime(LocalTime.parse(s.getString("end"))).atZone(zone)
                fun metadata(suffix: String) = Metadata.Builder().setId(s.getString("id") + suffix)
                    .setDataOrigin(DataOrigin.Builder().setPackageName(ORIGIN).build()).build()
                val type = ExerciseSessionType::class.java.getField("EXERCISE_SESSION_TYPE_" + s.getString("type")).getInt(null)
                val bpm = s.getJSONArray("heartRate")
                val step = Duration.between(start, end).dividedBy(maxOf(1, bpm.length() - 1).toLong())
                val samples = (0 until bpm.length()).map { HeartRateRecord.HeartRateSample(bpm.getLong(it), start.toInstant().plus(step.multipliedBy(it.toLong()))) }
                listOf(
                    ExerciseSessionRecord.Builder(metadata(""), start.toInstant(), end.toInstant(), type).setTitle(s.getString("title"))
                        .setStartZoneOffset(start.offset).setEndZoneOffset(end.offset).build(),
                    HeartRateRecord.Builder(metadata("hr"), start.toInstant(), end.toInstant(), samples)
                        .setStartZoneOffset(start.offset).setEndZoneOffset(end.offset).build(),
                    DistanceRecord.Builder(metadata("d"), start.toInstant(), end.toInstant(), Length.fromMeters(s.getDouble("distance")))
                        .setStartZoneOffset(start.offset).setEndZoneOffset(end.offset).build()
                )
            }
        }
    }
}
