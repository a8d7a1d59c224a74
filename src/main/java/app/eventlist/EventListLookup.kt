/*
 * Maps a day to the flat position of its header in a list where every group is one header row
 * followed by its item rows.
 */
package app.eventlist

import app.eventlist.data.EventListItem

/**
 * Positions in the grouped event list, where each group of a day shows one header followed by its
 * items.
 */
object EventListLookup {
    /**
     * Returns the flat list index of the header of the given day, counting the header and the
     * items of every group before it, or -1 if no group has that day.
     */
    fun indexOfDay(day: Long, groups: List<Pair<Long, List<EventListItem>>>): Int {
        var index = 0
        for ((groupDay, items) in groups) {
            if (groupDay == day) return index
            // For example, with groups of 2 and 3 items the headers sit at 0 and 3, and a third
            // group's header at 7.
            index += 1 + items.size
        }
        return -1
    }
}
