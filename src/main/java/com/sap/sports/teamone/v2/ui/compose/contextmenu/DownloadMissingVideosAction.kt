/*
 * Click handler that closes the popup, then calls prepare on the given MediaControls.
 */
package com.sap.sports.teamone.v2.ui.compose.contextmenu

import app.feed.ui.MediaControls

/**
 * Click action for download missing videos.
 */
class DownloadMissingVideosAction(
    private val closePopup: () -> Unit,
    private val viewHolderActions: MediaControls
) : () -> Unit {

    override fun invoke() {
        // This runs first, so the popup closes even if prepare throws.
        this.closePopup()
        this.viewHolderActions.prepare()
    }
}
