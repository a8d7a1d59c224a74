package com.sap.sports.teamone.v2.ui.compose.contextmenu

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import app.feed.ui.MediaControls

/**
 * Composable to display the context menu popup.
 *
 * @property xOffset The x position of the pop up.
 * @property yOffset The y position of the pop up.
 * @property viewHolderActions Click actions used for the various sub elements on the pop up.
 * @property closePopup Click listener to hide the pop up.
 * @property changed The changed int indicates when and whether the parameters have changed
 * and can be used to skip unnecessary recompositions.
 */
class ContextMenuPopupComposable(
    internal val xOffset: Int,
    internal val yOffset: Int,
    private val viewHolderActions: MediaControls,
    private val closePopup: () -> Unit,
    private val changed: Int
) : (Composer, Int) -> Unit {

    /**
     * The changed argument given by the caller is ignored, and the value captured at construction
     * is used instead.
     */
    override fun invoke(composer: Composer, changed: Int) {
        // Setting bit 1 forces recomposition, and updateChangedFlags then adjusts the stored flags
        // before they are passed on.
        ContextMenuPopup(
            xOffset = this.xOffset,
            yOffset = this.yOffset,
            viewHolderActions = this.viewHolderActions,
            closePopup = this.closePopup,
            composer = composer,
            changed = updateChangedFlags(this.changed or 1)
        )
    }
}
