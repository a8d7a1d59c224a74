/*
 * Click handler that closes the popup, then calls seekToStart on the MediaControls it was given.
 */
package com.sap.sports.teamone.v2.ui.compose.contextmenu

import app.feed.ui.MediaControls

/**
 * Click action for the reply option.
 */
class ReplyAction(private val closePopup: () -> Unit, private val viewHolderActions: MediaControls) : () -> Unit {

    override fun invoke() {
        this.closePopup()
        this.viewHolderActions.seekToStart()
    }
}
