package colors

import androidx.annotation.ColorRes
import com.sap.sports.teamone.R

/**
 * Colour resource that marks events of the given type (category id) in the event list; unknown
 * types get the colour of OTHER.
 */
@ColorRes
fun eventTypeColor(eventType: String?): Int = when (eventType) {
    "ACTIVITY" -> R.color.event_type_activity
    "TRAINING" -> R.color.event_type_training
    "MATCH" -> R.color.event_type_match
    "EVENT" -> R.color.event_type_event
    "PHASE" -> R.color.event_type_phase
    "PDEVENT" -> R.color.event_type_pdevent
    "INJURY" -> R.color.event_type_injury
    "PREVENTIVE_MEASURE" -> R.color.event_type_preventive_measure
    "SICKNESS" -> R.color.event_type_sickness
    "TREATMENT" -> R.color.event_type_treatment
    "BIRTHDAY" -> R.color.event_type_birthday
    "SCOUTINGREQUEST" -> R.color.event_type_scoutingrequest
    else -> R.color.event_type_other
}
