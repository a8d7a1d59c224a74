/*
 * Holds shared constants: the set of event type strings, built with the Kotlin set helper, and the
 * birthday type's string form taken from its enum constant.
 */
package app.media;

import kotlin.collections.SetsKt;

import com.sap.sports.teamone.v2.eventList.enums.EventListItemType;

import java.util.Set;

public abstract class AttachmentConstants {

    public static final Set<String> eventTypes = SetsKt.setOf(new String[]{"ACTIVITY", "TRAINING", "MATCH", "EVENT", "PHASE", "PDEVENT", "INJURY", "PREVENTIVE_MEASURE", "SICKNESS", "TREATMENT", "BIRTHDAY", "SCOUTINGREQUEST", "OTHER"});

    public static final String birthdayType = EventListItemType.BIRTHDAY.toString();

}
