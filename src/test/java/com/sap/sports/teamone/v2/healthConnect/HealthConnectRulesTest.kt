/*
 * Tests HealthConnectManager's two zone calculations on hand-built heart-rate and distance
 * records, and HealthConnectModel.toPayload on a fixed session. Every record is anchored at t0.
 * The helper puts all samples into one HeartRateRecord that ends one second after the last sample.
 */
package com.sap.sports.teamone.v2.healthConnect

import androidx.health.connect.client.records.DistanceRecord
import androidx.health.connect.client.records.HeartRateRecord
import androidx.health.connect.client.records.metadata.Metadata
import androidx.health.connect.client.units.Length
import androidx.test.core.app.ApplicationProvider
import com.sap.sports.teamone.v2.ui.compose.eventList.model.HealthConnectModel
import java.time.Duration
import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules of the workout figures: time and distance per heart-rate zone, and the payload uploaded. */
@RunWith(RobolectricTestRunner::class)
class HealthConnectRulesTest {
    private val t0 = Instant.parse("2026-12-10T17:00:00Z")
    /**
     * The two zones share the 130 bpm border, which the first test relies on.
     */
    private val zones = listOf(HeartRateZone("Z1", 100.0, 130.0), HeartRateZone("Z2", 130.0, 160.0))

    /** Samples (seconds from t0, bpm) in one record. */
    private fun heartRate(vararg samples: Pair<Long, Long>) = listOf(HeartRateRecord(t0, null, t0.plusSeconds(samples.last().first + 1), null,
        samples.map { HeartRateRecord.Sample(t0.plusSeconds(it.first), it.second) }, Metadata.manualEntry()))

    @Test
    fun zoneDurationsCreditTheFirstMatchingZoneAndDropBpmOutsideAll() {
        // 130 bpm is on the border of both zones: Z1 (listed first) gets its 60 s; 90 bpm is in no zone.
        val records = heartRate(0L to 120L, 60L to 130L, 120L to 150L, 300L to 90L, 400L to 90L)
        // Each reading counts until the next one. The spans 0–60 s at 120 bpm and 60–120 s at 130
        // bpm give Z1 120 s, and 120–300 s at 150 bpm gives Z2 180 s.
        assertEquals(mapOf("Z1" to 120L, "Z2" to 180L), HealthConnectManager.calculateZoneDurations(records, zones))
    }

    @Test
    fun distanceIsSplitOverTheZonesByTimeInKilometres() {
        // Readings at 0, 600 and 1200 s split the half hour into one 600 s span for each zone and
        // one span outside both.
        val records = heartRate(0L to 120L, 600L to 150L, 1200L to 90L, 1800L to 90L)
        val distance = listOf(DistanceRecord(t0, null, t0.plusSeconds(1800), null, Length.meters(6000.0), Metadata.manualEntry()))
        // 6000 m in 1800 s: 600 s in each zone are 2 km each; the 600 s outside all zones count nowhere.
        assertEquals(mapOf("Z1" to 2.0, "Z2" to 2.0), HealthConnectManager.calculateWeightedZoneTotals(records, distance, zones, 1800))
    }

    @Test
    fun payloadHoldsTheModelsFigures() {
        val model = HealthConnectModel(HealthConnectManager(ApplicationProvider.getApplicationContext()), { emptyList() }, {}, true)
        val session = HealthSessionData("S1", t0.toEpochMilli(), t0.plusSeconds(1800).toEpochMilli(), Duration.ofMinutes(30), Length.meters(6000.0),
            90L, 150L, 118L, heartRate(0L to 120L), null, mapOf("Z1" to 600L), mapOf("Z1" to 2.0))
        val json = model.toPayload(session)
        assertEquals("S1", json.getString("sessionId"))
        assertEquals(t0.toEpochMilli(), json.getLong("startTime"))
        // Start and end are epoch millis, but duration goes out in seconds: 30 minutes becomes
        // 1800.
        assertEquals(1800L, json.getLong("duration"))
        assertEquals(6000.0, json.getDouble("distance"), 0.0)
        assertEquals(listOf(90L, 150L, 118L), listOf("minHeartRate", "maxHeartRate", "averageHeartRate").map(json::getLong))
        // has() is false, so the key is left out entirely rather than written as JSON null.
        assertEquals(false, json.has("averageSpeed"))
        val zone = json.getJSONArray("heartRateZones").getJSONObject(0)
        // The per-zone duration and distance maps are joined into one object per zone id.
        assertEquals(listOf("Z1", 600L, 2.0), listOf(zone.getString("id"), zone.getLong("duration"), zone.getDouble("distance")))
        assertEquals(120L, json.getJSONArray("heartRate").getJSONObject(0).getLong("bpm"))
    }
}
