/*
 * A category entry of the event filter bar; each instance starts unselected and is toggled by
 * writing visibleState.value, which isVisible only reads.
 */
package app.eventlist.data

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * An event category of the filter bar: its id, label and icon. Selection lives in Compose state so
 * composables reading isVisible recompose when visibleState changes.
 */
class CategoryFilter(val categoryId: String, val title: String, val iconRes: Int) {
    val visibleState: MutableState<Boolean> = mutableStateOf(false)

    val isVisible: Boolean
        get() = visibleState.value
}
