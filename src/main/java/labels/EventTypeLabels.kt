package labels

import android.content.Context
import androidx.annotation.DrawableRes
import com.sap.sports.teamone.R

/**
 * Label of an event type (category id) for the filter chips of the event list; unknown types get
 * the label of OTHER.
 */
fun Context.getFilterLabel(type: String): String = getString(
    when (type) {
        "ACTIVITY" -> R.string.event_type_activity
        "TRAINING" -> R.string.event_type_training
        "MATCH" -> R.string.event_type_match
        "EVENT" -> R.string.event_type_event
        "PHASE" -> R.string.event_type_phase
        "PDEVENT" -> R.string.event_type_pdevent
        "INJURY" -> R.string.event_type_injury
        "PREVENTIVE_MEASURE" -> R.string.event_type_preventive_measure
        "SICKNESS" -> R.string.event_type_sickness
        "TREATMENT" -> R.string.event_type_treatment
        "BIRTHDAY" -> R.string.event_type_birthday
        "SCOUTINGREQUEST" -> R.string.event_type_scoutingrequest
        else -> R.string.event_type_other
    }
)

/**
 * Icon of an event type (category id); unknown types get the icon of OTHER.
 */
@DrawableRes
fun getTypeIconRes(type: String): Int = when (type) {
    "ACTIVITY" -> R.drawable.directions_run
    "TRAINING" -> R.drawable.exercise_strength_training
    "MATCH" -> R.drawable.exercise_soccer
    "EVENT" -> R.drawable.ic_calendar_2
    "PHASE" -> R.drawable.ic_time
    "PDEVENT" -> R.drawable.ic_questionnaire
    "INJURY" -> R.drawable.ic_attention
    "PREVENTIVE_MEASURE" -> R.drawable.ic_check
    "SICKNESS" -> R.drawable.ic_heart
    "TREATMENT" -> R.drawable.ic_heart
    "BIRTHDAY" -> R.drawable.icon_birthday
    "SCOUTINGREQUEST" -> R.drawable.ic_scout_card_request
    else -> R.drawable.ic_info
}
