/*
 * Two constants, no members; ordinals follow declaration order, ACTIVE first.
 */
package com.sap.sports.teamone.v2.eventList.enums

/**
 * Whether the account's events are synced with the device calendar.
 */
enum class EventListCalendarIntegrationState {
    ACTIVE,
    INACTIVE
}
