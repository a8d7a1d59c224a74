/*
 * Holds one shared set of Compose states for the feed item context menu: which holder it is for,
 * where it sits and whether it shows. The opener writes these states, and the popup recomposes
 * when they change.
 */
package app.contextmenu

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ComposeView
import app.feed.ui.MediaControls

/**
 * State of the feed item context menu, shared by the click handler that opens it and the popup
 * composable that shows it.
 */
object ContextMenuState {
    /** The feed item holder the menu is open for; its actions back the menu entries. */
    val selectedHolder = mutableStateOf<MediaControls?>(null)
    val offsetX = mutableStateOf(0)
    val offsetY = mutableStateOf(0)
    val isVisible = mutableStateOf(false)

    // -1 until the menu has been opened once
    var uiMode = -1

    /**
     * The one popup view, moved to the root view of the item tapped; dropped when the night mode
     * changes.
     */
    var composeView: ComposeView? = null
}
