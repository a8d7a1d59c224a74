package com.sap.sports.teamone.v2.ui.compose.contextmenu

/**
 * Click action for clicking on any of the emojis.
 */
class EmojiClickAction(private val emojiClick: (String) -> Unit) : (String) -> Unit {

    override fun invoke(selectedEmoji: String) {
        // Forwards the selected emoji unchanged to the wrapped listener.
        this.emojiClick(selectedEmoji)
    }
}
