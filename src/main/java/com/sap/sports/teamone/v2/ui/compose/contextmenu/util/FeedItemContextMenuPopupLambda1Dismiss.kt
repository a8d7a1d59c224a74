/*
 * Clears the shared visibility flag, so FeedItemContextMenuPopupLambda1 stops drawing the popup.
 */
package com.sap.sports.teamone.v2.ui.compose.contextmenu.util

import app.contextmenu.ContextMenuState

internal object FeedItemContextMenuPopupLambda1Dismiss : () -> Unit {

    override fun invoke() {
        ContextMenuState.isVisible.value = false
    }
}
