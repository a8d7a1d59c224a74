/*
 * Extends Person with birth date, birth year, bot information, addresses and a main assignment,
 * all read from the same JSON object passed to the superclass. equals and hashCode first defer to
 * Person and then fold in these extra fields. Addresses compare as lists, so their order affects
 * equality.
 */
package com.sap.sports.teamone.v2.person

import org.json.JSONObject
import app.util.JsonUtils

class DetailedPerson(json: JSONObject?) : Person(json) {
    var birthday: String? = JsonUtils.optString(json, "birthDate", null)
    /**
     * The result is null when json is null, or when the key is missing or JSON null. Otherwise
     * org.json getInt is used, which throws if the value cannot be read as a number.
     */
    var birthYear: Int? = if (json != null && !json.isNull("birthYear")) json.getInt("birthYear") else null
    var botInfo: BotInfo? = JsonUtils.optJSONObject(json, "botInformation")?.let { BotInfo(it) }
    var addresses: List<Address>? = Address.fromJSONArray(JsonUtils.optJSONArray(json, "addresses"))
    var mainAssignment: Assignment? = JsonUtils.optJSONObject(json, "mainAssignment")?.let { Assignment(it) }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is DetailedPerson) return false

        // Person's fields are compared only after the type check, so a plain Person never equals a
        // DetailedPerson here.
        if (!super.equals(other)) return false

        return birthday == other.birthday &&
                birthYear == other.birthYear &&
                botInfo == other.botInfo &&
                addresses == other.addresses &&
                mainAssignment == other.mainAssignment
    }

    override fun getObjectType() = ENTITY_TYPE

    /**
     * Combines the entity type with personId, so personId "42" gives "DetailedPerson-42".
     */
    override fun getPersistenceType() = "$ENTITY_TYPE-$personId"

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + (birthday?.hashCode() ?: 0)
        // birthYear is mixed in as its int value, with null counted as 0.
        result = 31 * result + (birthYear ?: 0)
        result = 31 * result + (botInfo?.hashCode() ?: 0)
        result = 31 * result + (addresses?.hashCode() ?: 0)
        result = 31 * result + (mainAssignment?.hashCode() ?: 0)
        return result
    }

    companion object {
        const val ENTITY_TYPE = "DetailedPerson"
        const val serialVersionUID = -1L
    }
}
