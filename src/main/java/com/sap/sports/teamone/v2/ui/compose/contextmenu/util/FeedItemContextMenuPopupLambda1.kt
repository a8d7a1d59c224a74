/*
 * Draws the context menu popup from the shared ContextMenuState: while the menu is visible, it
 * passes the stored offsets and holder to ContextMenuPopup, with
 * FeedItemContextMenuPopupLambda1Dismiss as the close callback.
 */
package com.sap.sports.teamone.v2.ui.compose.contextmenu.util

import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import com.sap.sports.teamone.v2.ui.compose.contextmenu.ContextMenuPopup
import app.contextmenu.ContextMenuState
import app.feed.ui.MediaControls

internal object FeedItemContextMenuPopupLambda1 : (Composer, Int) -> Unit {

    override fun invoke(composer: Composer, changed: Int) {
        // Skip when the inputs are unchanged and the composer allows skipping
        if ((changed and 0xb xor 0x2) != 0 || !(composer as ComposerImpl).x()) {
            if (ContextMenuState.isVisible.value) {
                // The selected holder must be a MediaControls here, or the cast throws.
                ContextMenuPopup(
                    ContextMenuState.offsetX.value,
                    ContextMenuState.offsetY.value,
                    ContextMenuState.selectedHolder.value as MediaControls,
                    FeedItemContextMenuPopupLambda1Dismiss,
                    composer,
                    0xe00,
                )
            }
        } else {
            (composer as ComposerImpl).L()
        }
    }
}
