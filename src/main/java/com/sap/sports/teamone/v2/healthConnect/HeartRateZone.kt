/*
 * Models one heart rate zone sent by the backend. jsonParser builds it from JSON, and it is kept
 * as a BusinessObject whose object id is its zone id and whose object and persistence type are
 * both HeartRateZone. The contains operator lets a caller test a bpm value with the in operator.
 */
package com.sap.sports.teamone.v2.healthConnect

import app.util.JsonParser
import com.sap.sports.mobile.android.persistence.BusinessObject
import org.json.JSONObject

/**
 * A heart rate zone the backend defines for the user ("heartRateZones" of
 * /sap/sports/pd/api/fitness/v1/performanceData/heartRateZones): a bpm range with its id.
 */
data class HeartRateZone(
    val id: String,
    val lowValue: Double,
    val highValue: Double
) : BusinessObject {

    companion object {
        const val ENTITY_TYPE = "HeartRateZone"

        /** Parses one zone; an element without an id is rejected (null). */
        @JvmField
        val jsonParser: JsonParser = object : JsonParser() {
            override fun parse(json: JSONObject?, params: Array<Any?>?): Any? {
                // A null element and a missing or empty id both end in null here, so the !! on the
                // next line never sees a null object.
                val id = json?.optString("id").takeUnless { it.isNullOrEmpty() } ?: return null
                // A missing or non-numeric bound falls back to 0.0.
                return HeartRateZone(id, json!!.optDouble("lowValue", 0.0), json.optDouble("highValue", 0.0))
            }
        }
    }

    /** Both bounds belong to the zone, so a bpm on the border of two zones is in both. */
    operator fun contains(bpm: Double): Boolean = bpm in lowValue..highValue

    override fun getObjectId(): String = id

    override fun getObjectType(): String = ENTITY_TYPE

    override fun getPersistenceType(): String = ENTITY_TYPE
}
