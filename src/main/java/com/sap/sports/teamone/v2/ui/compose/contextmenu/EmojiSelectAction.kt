package com.sap.sports.teamone.v2.ui.compose.contextmenu

import app.feed.ui.MediaControls

/**
 * Click action for clicks on any of the emojis.
 */
class EmojiSelectAction(private val closePopup: () -> Unit, private val viewHolderActions: MediaControls) : (String) -> Unit {

    override fun invoke(emojiDescriptor: String) {
        // The popup closes before the descriptor is forwarded, so the menu is gone even if
        // setSource throws.
        this.closePopup()
        this.viewHolderActions.setSource(emojiDescriptor)
    }
}
