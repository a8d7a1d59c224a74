package com.sap.sports.teamone.v2.ui.compose.contextmenu

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags

/**
 * Compose representation of the content of the context menu pop up.
 *
 * @property copyText Click listener for copying the text.
 * @property ownReaction Provider for the own reaction emoji descriptor.
 * @property allowedReactions Provider for the available emoji reactions.
 * @property emojiClick Click listener for emoji clicks.
 * @property reply Click listener for the reply button.
 * @property showThread Click listener for the show thread button.
 * @property showDetails Click listener for the show details button.
 * @property downloadMissingVideos Click listener for triggering the video downloads.
 * @property changed The changed int indicates when and whether the parameters have changed
 * and can be used to skip unnecessary recompositions.
 */
class ContextMenuPopupContentComposable(
    private val ownReaction: () -> String,
    private val allowedReactions: () -> List<String>,
    private val emojiClick: (String) -> Unit,
    private val reply: () -> Unit,
    private val showThread: () -> Unit,
    private val downloadMissingVideos: () -> Unit,
    private val copyText: () -> Unit,
    private val showDetails: () -> Unit,
    private val changed: Int
) : (Composer, Int) -> Unit {

    /**
     * The incoming changed value is ignored, and the one captured at construction drives
     * recomposition.
     */
    override fun invoke(composer: Composer, changed: Int) {
        // OR with 1 forces recomposition, and updateChangedFlags normalizes the stored flags
        // before the call.
        ContextMenuPopupContent(
            ownReaction = this.ownReaction,
            allowedReactions = this.allowedReactions,
            emojiClick = this.emojiClick,
            reply = this.reply,
            showThread = this.showThread,
            downloadMissingVideos = this.downloadMissingVideos,
            copyText = this.copyText,
            showDetails = this.showDetails,
            composer = composer,
            changed = updateChangedFlags(this.changed or 1)
        )
    }
}
