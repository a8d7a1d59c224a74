package app.eventlist.data

import com.sap.sports.teamone.v2.eventList.enums.EventListItemType
import java.util.UUID

data class EventListItem(
    val calendarIds : List<Long> = emptyList(),
    val eventListItemType: EventListItemType,
    val eventId : String?,
    var categoryId : String?,
    val eventName: String?,
    val groupDay : Long,
    val eventDateFromTimestamp: Long,
    val eventDateToTimestamp: Long,
    val eventLocation: String?,
    val url: String? = null,
    val currentCrossDay : Int = 0,
    val crossDayCounter : Int = 0,
    val timeUndetermined : Boolean
) {
    /**
     * A fresh random id per instance, outside the constructor, so two items with equal fields
     * still differ in id but remain equal.
     */
    val id = UUID.randomUUID().toString()
    val sortTimestamp : Long

    init {
        // Birthdays sort at groupDay itself, ahead of the +1..+3 offsets, so they lead the day.
        sortTimestamp = if(eventListItemType == EventListItemType.BIRTHDAY) {
            groupDay
        } else if(eventListItemType == EventListItemType.CROSS_DAY && currentCrossDay > 1 && currentCrossDay < crossDayCounter) {
            // put day 2 to n-1 of a cross day event at the beginning of the day, before all other events
            groupDay + 1
        } else if(eventListItemType == EventListItemType.CROSS_ALL_DAY) {
            // put all cross day events of type all day at the beginning of the day
            groupDay + 2
        } else if(eventListItemType == EventListItemType.ALL_DAY) {
            // put all day events at the beginning of the day, at least when there is no cross day event of type all day
            groupDay + 3
        } else if(eventListItemType == EventListItemType.CROSS_DAY && currentCrossDay == crossDayCounter) {
            // The last day of a cross-day event sorts by its end time, since it starts at midnight
            // of that day.
            eventDateToTimestamp
        } else {
            // Everything else, including the first day of a cross-day event, sorts by its start
            // time.
            eventDateFromTimestamp
        }
    }

    override fun toString(): String =
        "EventListItem(id=$id, calendarIds=$calendarIds, eventListItemType=$eventListItemType, eventId=$eventId, categoryId=$categoryId, eventName=$eventName, groupDay=$groupDay, eventDateFromTimestamp=$eventDateFromTimestamp, eventDateToTimestamp=$eventDateToTimestamp, eventLocation=$eventLocation, url=$url, currentCrossDay=$currentCrossDay, crossDayCounter=$crossDayCounter, timeUndetermined=$timeUndetermined)"
}
