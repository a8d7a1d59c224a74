package com.sap.sports.teamone.v2.ui.compose.contextmenu

import androidx.compose.runtime.Composer
import app.feed.ui.MediaControls

/**
 * Compose representation of the content of the context menu pop up.
 *
 * @property downloadMissingVideos Click listener for download missing videos.
 * @property copyText Click listener for the copy text option.
 * @property ownReaction Provider for the own reaction.
 * @property allowedReactions Provider for allowed reactions.
 * @property reply Click listener for the reply action.
 * @property showThread Click listener for the show thread action.
 * @property showDetails Click listener for the show details action.
 * @property closePopup Click listener for the close pop up button.
 * @property viewHolderActions Actions of the view holder.
 */
class ReactionMenuContent(
    private val ownReaction: () -> String,
    private val allowedReactions: () -> List<String>,
    private val reply: () -> Unit,
    private val showThread: () -> Unit,
    private val downloadMissingVideos: () -> Unit,
    private val copyText: () -> Unit,
    private val showDetails: () -> Unit,
    private val closePopup: () -> Unit,
    private val viewHolderActions: MediaControls,
) : (Composer, Int) -> Unit {

    override fun invoke(composer: Composer, changed: Int) {
        // Skip recomposition when nothing changed
        if ((changed and 0xb) == 2) {
            // Even with unchanged parameters, skipping is allowed only when the composer itself
            // says it is skipping.
            if (composer.skipping) {
                // Jumps past the group so the previous output stays in place and nothing is
                // recomposed.
                composer.skipToGroupEnd()
                return
            }
        }
        // A new EmojiSelectAction is built on every composition, and changed is passed as 0, so
        // the content cannot skip.
        ContextMenuPopupContent(
            ownReaction = ownReaction,
            allowedReactions = allowedReactions,
            emojiClick = EmojiSelectAction(closePopup, viewHolderActions),
            reply = reply,
            showThread = showThread,
            downloadMissingVideos = downloadMissingVideos,
            copyText = copyText,
            showDetails = showDetails,
            composer = composer,
            changed = 0
        )
    }
}
