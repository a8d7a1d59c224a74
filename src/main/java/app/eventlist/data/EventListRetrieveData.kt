/*
 * Result of loading events: calendar names by id, events and used category ids.
 */
package app.eventlist.data

data class EventListRetrieveData(val availableCalendars: Map<Long, String>, val events: Set<EventListItem>, val usedCategoryIds: Set<String>)
