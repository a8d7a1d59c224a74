/*
 * Holds a person's position and team details read from JSON and builds display text from them.
 * formattedTeamName decorates the team name with age text and a female marker.
 * getFormattedAssignment joins that result with a position through the R.string.x_at_y resource
 * and falls back to bare values when parts are missing. equals and hashCode compare all seven
 * fields.
 */
package com.sap.sports.teamone.v2.person

import android.content.Context
import com.sap.sports.teamone.R
import java.io.Serializable
import org.json.JSONObject
import app.util.JsonUtils

class Assignment(json: JSONObject?) : Serializable {

    var position: String? = JsonUtils.optString(json, "position", null)
    var exactPosition: String? = JsonUtils.optString(json, "exactPosition", null)
    var teamName: String? = JsonUtils.optString(json, "teamName", null)
    var teamAge: String? = JsonUtils.optString(json, "teamAge", null)
    var teamAgeText: String? = JsonUtils.optString(json, "teamAgeText", null)
    var teamGender: String? = JsonUtils.optString(json, "teamGender", null)
    var teamPictureId: String? = JsonUtils.optString(json, "teamPictureId", null)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is Assignment) return false

        return position == other.position &&
                exactPosition == other.exactPosition &&
                teamName == other.teamName &&
                teamAge == other.teamAge &&
                teamAgeText == other.teamAgeText &&
                teamGender == other.teamGender &&
                teamPictureId == other.teamPictureId
    }

    /**
     * When a team name exists, exactPosition is preferred over position as the first format
     * argument, with the team second; if neither position is set, the team name alone is returned.
     * Without a team name the result is exactPosition, then position, then null.
     */
    fun getFormattedAssignment(context: Context): String? {
        return (formattedTeamName)?.let {
            if (exactPosition != null) {
                context.getString(R.string.x_at_y, exactPosition, it)
            } else if (position != null) {
                context.getString(R.string.x_at_y, position, it)
            } else it
        } ?: exactPosition ?: position
    }

    /**
     * Recomputed on every read from the current field values; nothing is cached.
     */
    val formattedTeamName: String?
        get() {
            var team = teamName
            if (team != null) {
                // Age text is appended unless teamAge is "0" or the name already ends with it,
                // ignoring case. A null teamAgeText matches the empty suffix, so nothing is added.
                // For example "Eagles" with "U19" and gender "female" gives "Eagles U19 ♀", while
                // "Eagles u19" stays unchanged apart from the marker.
                if (teamAge != "0" && !team.endsWith(teamAgeText ?: "", ignoreCase = true)) {
                    team = team + " " + teamAgeText
                }
                if (teamGender == "female") {
                    team += " ♀"
                }
            }
            return team
        }

    override fun hashCode(): Int {
        var result = position?.hashCode() ?: 0
        result = 31 * result + (exactPosition?.hashCode() ?: 0)
        result = 31 * result + (teamName?.hashCode() ?: 0)
        result = 31 * result + (teamAge?.hashCode() ?: 0)
        result = 31 * result + (teamAgeText?.hashCode() ?: 0)
        result = 31 * result + (teamGender?.hashCode() ?: 0)
        result = 31 * result + (teamPictureId?.hashCode() ?: 0)
        return result
    }

    companion object {
        const val serialVersionUID = -1L
    }
}
