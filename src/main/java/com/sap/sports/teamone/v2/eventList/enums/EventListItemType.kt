/*
 * Ten plain constants; ordinals follow declaration order, so inserting one shifts later ordinals
 * for anything that stores or compares them.
 */
package com.sap.sports.teamone.v2.eventList.enums

/**
 * How an entry of the event list is shown: a timed event of one day, an all-day event, a day of an
 * event over several days, a birthday, or the placeholder for a today without events.
 */
enum class EventListItemType {
    SINGLE_DAY,
    ALL_DAY,
    ALL_DAY_ACTIVE,
    CROSS_DAY,
    CROSS_DAY_START,
    CROSS_DAY_END,
    CROSS_ALL_DAY,
    BIRTHDAY,
    EMPTY_TODAY,
    EMPTY_PLACEHOLDER_TODAY
}
