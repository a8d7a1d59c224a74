/*
 * Pairs a calendar id and name with visibility held in Compose state, so reading isVisible in
 * composition recomposes on change.
 */
package app.eventlist.data

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

class CalendarEntry(val calendarId: Long, val calendarName: String, initiallyVisible: Boolean) {
    val visibleState: MutableState<Boolean> = mutableStateOf(initiallyVisible)

    val isVisible: Boolean
        get() = visibleState.value
}
