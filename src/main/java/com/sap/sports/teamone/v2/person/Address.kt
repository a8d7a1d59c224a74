/*
 * Builds a postal address from a JSON object and renders it in two ways: as multi-line display
 * text or as one comma-separated string for a geocoder. Both renderings share formatStreetLine,
 * which uses the houseNumberFirstCountries set to decide whether the house number or the street
 * comes first. equals and hashCode cover all ten fields, so two addresses compare by value.
 * fromJSONArray turns a JSON array into a list of addresses.
 */
package com.sap.sports.teamone.v2.person

import java.io.Serializable
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject
import app.util.JsonUtils

class Address(json: JSONObject?) : Serializable {

    /**
     * Label of the address.
     */
    var label: String = JsonUtils.optString(json, "label", "")

    /**
     * Whether this is the default address.
     */
    var isDefault: Boolean = JsonUtils.optBoolean(json, "isDefault")

    var street: String? = JsonUtils.optString(json, "street", null)
    var houseNumber: String? = JsonUtils.optString(json, "houseNumber", null)
    var buildingName: String? = JsonUtils.optString(json, "buildingName", null)
    var postalCode: String? = JsonUtils.optString(json, "postalCode", null)
    var city: String? = JsonUtils.optString(json, "city", null)
    var district: String? = JsonUtils.optString(json, "district", null)
    var state: String? = JsonUtils.optString(json, "state", null)
    var country: String? = JsonUtils.optString(json, "country", null)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is Address) return false

        return label == other.label &&
                isDefault == other.isDefault &&
                street == other.street &&
                houseNumber == other.houseNumber &&
                buildingName == other.buildingName &&
                postalCode == other.postalCode &&
                city == other.city &&
                district == other.district &&
                state == other.state &&
                country == other.country
    }

    /**
     * Formats the address with the following pattern:
     * street and houseNumber (house number first in some countries)
     * buildingName
     * postalCode city
     * district
     * state
     * country
     */
    fun format(defaultRegionCode: String? = null): String {
        val sb = StringBuilder()

        // The region is the address's own country when present, otherwise defaultRegionCode; for
        // example country null, default "US", street "Main St", number "5" gives "5 Main St". A
        // street line that trims to empty is skipped entirely.
        formatStreetLine(this.country ?: defaultRegionCode).let {
            if (it != "") {
                sb.append(it).append('\n')
            }
        }

        this.buildingName?.let {
            sb.append(it).append('\n')
        }

        // The line is emitted when either part exists, and trim drops the joining space;
        // postalCode "10115" with no city gives "10115". When both are null the line is omitted.
        if (this.city != null || this.postalCode != null) {
            sb.append(((this.postalCode ?: "") + " " + (this.city ?: "")).trim()).append('\n')
        }

        this.district?.let {
            sb.append(it).append('\n')
        }

        this.state?.let {
            sb.append(it).append('\n')
        }

        // The country code is matched against Locale.country of the available locales, and the
        // first match's displayCountry is appended last with no newline. With no match or no
        // country, nothing is added, and the text then ends with the previous line's newline.
        this.country?.let { code ->
            (Locale.getAvailableLocales().find { it.country == code })?.let {
                sb.append(it.displayCountry)
            }
        }

        return sb.toString()
    }

    private fun formatStreetLine(regionCode: String?): String {
        // Membership is an exact, case-sensitive set lookup. For street "Main St" and number "5",
        // region "US" gives "5 Main St", while "DE" or a null region gives "Main St 5". A missing
        // part leaves a space that trim removes.
        return if (regionCode != null && houseNumberFirstCountries.contains(regionCode)) {
            (this.houseNumber ?: "") + " " + (this.street ?: "")
        } else {
            (this.street ?: "") + " " + (this.houseNumber ?: "")
        }.trim()
    }

    fun toGeocoderAddressString(): String {
        val sb = StringBuilder()
        // Only the address's own country selects the order here, with no fallback region. The ", "
        // after the street line is always written, even when that line is empty.
        sb.append(this.formatStreetLine(this.country))
        sb.append(", ")
        this.district?.let { sb.append(it).append(", ") }
        this.city?.let { sb.append(it).append(", ") }
        this.state?.let { sb.append(it).append(", ")  }
        this.postalCode?.let { sb.append(it).append(", ")  }
        // The raw country code is appended without a separator. When country is null the result
        // ends with ", ".
        this.country?.let { sb.append(this.country)  }
        return sb.toString()
    }

    /**
     * The hash mixes the same fields equals compares, with null as 0, so equal addresses hash
     * equally.
     */
    override fun hashCode(): Int {
        var result = label.hashCode()
        result = 31 * result + isDefault.hashCode()
        result = 31 * result + (street?.hashCode() ?: 0)
        result = 31 * result + (houseNumber?.hashCode() ?: 0)
        result = 31 * result + (buildingName?.hashCode() ?: 0)
        result = 31 * result + (postalCode?.hashCode() ?: 0)
        result = 31 * result + (city?.hashCode() ?: 0)
        result = 31 * result + (district?.hashCode() ?: 0)
        result = 31 * result + (state?.hashCode() ?: 0)
        result = 31 * result + (country?.hashCode() ?: 0)
        return result
    }

    companion object {
        const val serialVersionUID = -1L

        private val houseNumberFirstCountries =
            hashSetOf("US", "FR", "AU", "GB", "CA", "IN", "IL", "IE", "MY", "NZ", "PK", "PH", "SA", "SG", "LK", "TH", "VN")

        /**
         * Parses a JSON array of addresses, or returns null when there is no array.
         */
        fun fromJSONArray(array: JSONArray?): List<Address>? {
            if (array == null) return null
            // Elements are read by index with getJSONObject, which in org.json throws
            // JSONException for an element that is not an object. An empty array gives an empty
            // list.
            return List(array.length()) { Address(array.getJSONObject(it)) }
        }
    }
}
