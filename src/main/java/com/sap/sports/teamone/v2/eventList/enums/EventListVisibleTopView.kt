/*
 * Four plain constants; ordinals run NONE 0 through SEARCH 3.
 */
package com.sap.sports.teamone.v2.eventList.enums

/**
 * Which panel shows above the event list: none, the calendar, the category filter or the search.
 */
enum class EventListVisibleTopView {
    NONE,
    CALENDAR,
    CATEGORY_FILTER,
    SEARCH
}
