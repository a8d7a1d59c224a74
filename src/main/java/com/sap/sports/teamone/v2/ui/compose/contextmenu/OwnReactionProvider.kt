/*
 * Supplies the own reaction by reading MediaControls source anew on each call.
 */
package com.sap.sports.teamone.v2.ui.compose.contextmenu

import app.feed.ui.MediaControls

/**
 * Provider for the own reaction.
 */
class OwnReactionProvider(private val viewHolderActions: MediaControls) : () -> String {

    override fun invoke(): String = viewHolderActions.source
}
