/*
 * Represents one contact value with a default flag and an optional label, parsed from a JSON
 * object. Equality and hashing use all three fields. fromJsonArray converts an array of such
 * objects into a list.
 */
package com.sap.sports.teamone.v2.person

import java.io.Serializable
import org.json.JSONArray
import org.json.JSONObject
import app.util.JsonUtils

class CommunicationChannel(json: JSONObject?) : Serializable {

    var value: String = JsonUtils.optString(json, "value", null)
    var isDefault: Boolean = JsonUtils.optBoolean(json, "isDefault")
    var label: String? = JsonUtils.optString(json, "label", null)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CommunicationChannel) return false
        return value == other.value &&
                isDefault == other.isDefault &&
                label == other.label
    }

    override fun hashCode(): Int {
        var result = value.hashCode()
        result = 31 * result + isDefault.hashCode()
        result = 31 * result + (label?.hashCode() ?: 0)
        return result
    }

    companion object {
        const val serialVersionUID = -1L

        /**
         * Parses a JSON array of communication channels, or returns null when there is no array.
         */
        fun fromJsonArray(array: JSONArray?): List<CommunicationChannel>? {
            // A missing array yields null rather than an empty list, so callers can tell "absent"
            // apart from "empty".
            if (array == null) return null
            return List(array.length()) { CommunicationChannel(array.getJSONObject(it)) }
        }
    }
}
