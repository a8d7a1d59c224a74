/*
 * Four plain constants; ordinals run INITIAL 0 through DENIED 3.
 */
package com.sap.sports.teamone.v2.eventList.enums

/**
 * Where the calendar permission request stands: not asked yet, to be requested, granted or denied.
 */
enum class EventListPermissionState {
    INITIAL,
    REQUEST,
    GRANTED,
    DENIED
}
