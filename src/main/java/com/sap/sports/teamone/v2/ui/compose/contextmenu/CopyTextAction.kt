package com.sap.sports.teamone.v2.ui.compose.contextmenu

import app.feed.ui.MediaControls

/**
 * Click action for clicking on the copy text action.
 */
class CopyTextAction(
    private val closePopup: () -> Unit,
    private val viewHolderActions: MediaControls
) : () -> Unit {

    override fun invoke() {
        // The popup closes first, and only then is stop called on the controls.
        this.closePopup()
        this.viewHolderActions.stop()
    }
}
