package com.sap.sports.teamone.v2.ui.compose.eventList.model

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.Snapshot
import androidx.health.connect.client.permission.HealthPermission
import androidx.health.connect.client.records.DistanceRecord
import androidx.health.connect.client.records.ExerciseSessionRecord
import androidx.health.connect.client.records.HeartRateRecord
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.sap.sports.teamone.v2.healthConnect.HealthConnectAvailability
import com.sap.sports.teamone.v2.healthConnect.HealthConnectManager
import com.sap.sports.teamone.v2.healthConnect.HealthSessionData
import com.sap.sports.teamone.v2.healthConnect.HeartRateZone
import com.sap.sports.teamone.v2.healthConnect.PerformanceData

import app.eventlist.data.EventListItem
import com.sap.sports.mobile.android.persistence.BusinessObject

import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit

import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONObject

import support.Setting

class HealthConnectModel(
    val healthConnect: HealthConnectManager,
    private val sessionsSupplier: () -> Collection<Any>,
    private val resultCallback: (BusinessObject) -> Unit,
    healthConnectReady: Boolean
) : ViewModel() {

    val permissions = setOf(
        HealthPermission.getReadPermission(ExerciseSessionRecord::class),
        HealthPermission.getReadPermission(HeartRateRecord::class),
        HealthPermission.getReadPermission(DistanceRecord::class)
    )

    val permissionRequested = mutableStateOf(false)

    /**
     * Active only if Health Connect was ready at construction and the stored preference is on; an
     * unset preference counts as off.
     */
    val healthConnectActive = mutableStateOf(healthConnectReady && Setting.prefs.getBoolean("prefHealthConnectActive", false))

    val permissionsGranted = mutableStateOf(false)

    /** Whether the person of the account may upload workouts (the account's uploadWorkoutAllowed). */
    val uploadWorkoutAllowed = healthConnectReady

    var lastRequest: EventListItem? = null

    suspend fun hasPermissions(): Boolean {
        // Any availability other than INSTALLED yields false without asking the manager about
        // permissions.
        return if (healthConnect.availability.value == HealthConnectAvailability.INSTALLED) {
            healthConnect.hasAllPermissions(permissions)
        } else false
    }

    val exerciseSessions = mutableStateOf<List<ExerciseSessionRecord>>(emptyList())

    val pendingSessions = mutableStateOf(mutableListOf<BusinessObject>())

    val sessions = mutableStateListOf<Any>()

    /**
     * The launched load and the direct refresh below are independent; sessions is filled from the
     * supplier during construction either way.
     */
    init {
        viewModelScope.launch {
            refreshPermissionsGranted()
        }
        refreshSessions()
    }

    /**
     * Each call starts its own load in viewModelScope, so earlier loads are not cancelled and all
     * end when the model is cleared.
     */
    fun readExerciseSessions(timeStart: Long, timeEnd: Long) {
        viewModelScope.launch {
            loadExerciseSessions(timeStart, timeEnd)
        }
    }

    /**
     * Midnight, in the system default zone, of the day dayChange days after the given time; e.g.
     * dayChange 1 at any hour of a day gives the next day's start, 0 gives that day's start.
     */
    private fun startOfDay(timeInMilliSeconds: Long, dayChange: Long): Instant {
        val zoneId = ZoneId.systemDefault()
        return ZonedDateTime.ofInstant(Instant.ofEpochMilli(timeInMilliSeconds), zoneId).plus(dayChange, ChronoUnit.DAYS)
            .toLocalDate().atStartOfDay(zoneId).toInstant()
    }

    /**
     * Sets permissionsGranted straight from the current permission check, so it must run again after
     * any grant or revoke.
     */
    internal suspend fun refreshPermissionsGranted() {
        permissionsGranted.value = hasPermissions()
    }

    /**
     * Widens the read by one day on each side, so sessions that cross midnight at either end of the
     * range are still returned.
     */
    internal suspend fun loadExerciseSessions(utsStartTimestamp: Long, utcEndTimestamp: Long) {
        exerciseSessions.value = healthConnect.readExerciseSessions(
            startOfDay(utsStartTimestamp, -1),
            startOfDay(utcEndTimestamp, 1),
        )
    }

    // Replaces the list contents in one mutable snapshot so observers see a single change.
    fun refreshSessions() {
        Snapshot.withMutableSnapshot {
            sessions.clear()
            sessions.addAll(sessionsSupplier.invoke())
        }
    }

    /**
     * The heart rate zones of the user: pendingSessions holds the stored "HeartRateZone" list (set
     * by EventListFragment).
     */
    val heartRateZones: List<HeartRateZone>
        get() = pendingSessions.value.filterIsInstance<HeartRateZone>()

    /** Reads the figures of one session within the heart rate zones of the user. */
    suspend fun readSessionData(session: ExerciseSessionRecord): HealthSessionData? {
        return healthConnect.readAssociatedSessionData(session.metadata.id, heartRateZones)
    }

    /**
     * Stores the figures of the sessions as performance data of the requested training; the
     * result callback saves each one, and the outbound sync (PerformanceDataTask) uploads it.
     */
    fun persistPerformanceData(sessionList: List<HealthSessionData>) {
        val trainingId = lastRequest?.eventId ?: return
        sessionList.forEach { session ->
            resultCallback(PerformanceData(trainingId, session.uid, toPayload(session).toString()))
        }
    }

    /**
     * The JSON of one session, only from what the model holds (the tree names no backend schema):
     * sessionId, startTime and endTime (epoch ms), duration (s), distance (m), minHeartRate,
     * maxHeartRate and averageHeartRate (bpm), averageSpeed (m/s), heartRateZones (per zone: id,
     * duration in s, distance in km) and heartRate (the samples: time in epoch ms, bpm).
     */
    internal fun toPayload(session: HealthSessionData): JSONObject {
        val zones = JSONArray()
        session.heartRateZoneDurations.forEach { (zoneId, seconds) ->
            zones.put(JSONObject()
                .put("id", zoneId)
                .put("duration", seconds)
                .put("distance", session.weightedZoneData[zoneId] ?: 0.0))
        }
        val heartRate = JSONArray()
        session.heartRateSeries.forEach { record ->
            record.samples.forEach { sample ->
                heartRate.put(JSONObject().put("time", sample.time.toEpochMilli()).put("bpm", sample.beatsPerMinute))
            }
        }
        return JSONObject()
            .put("sessionId", session.uid)
            .put("startTime", session.sessionStartTime)
            .put("endTime", session.sessionEndTime)
            .putOpt("duration", session.duration?.seconds)
            .putOpt("distance", session.distance?.inMeters)
            .putOpt("minHeartRate", session.minimumHR)
            .putOpt("maxHeartRate", session.maxHeartRate)
            .putOpt("averageHeartRate", session.averageHeartRate)
            .putOpt("averageSpeed", session.averageSpeed?.inMetersPerSecond)
            .put("heartRateZones", zones)
            .put("heartRate", heartRate)
    }
}
