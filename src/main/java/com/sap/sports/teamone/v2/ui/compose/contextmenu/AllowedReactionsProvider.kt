package com.sap.sports.teamone.v2.ui.compose.contextmenu

import app.feed.ui.MediaControls

/**
 * Provider for all the allowed / available reactions.
 */
class AllowedReactionsProvider(private val viewHolderActions: MediaControls) : () -> List<String> {

    /**
     * Reads the tracks every time it is called, so the list is never cached here.
     */
    override fun invoke(): List<String> = viewHolderActions.tracks as List<String>
}
