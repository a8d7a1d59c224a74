package com.sap.sports.teamone.v2.ui.compose.contextmenu

import app.feed.ui.MediaControls

/**
 * Click action for the show thread option.
 */
class ShowThreadAction(private val closePopup: () -> Unit, private val viewHolderActions: MediaControls) : () -> Unit {

    override fun invoke() {
        // Closes the popup, then calls pause on the shared controls.
        this.closePopup()
        this.viewHolderActions.pause()
    }
}
