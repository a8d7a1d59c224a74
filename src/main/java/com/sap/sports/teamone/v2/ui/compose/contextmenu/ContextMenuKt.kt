/*
 * Shows a context menu in a popup: an optional card of reaction emojis above a card of action
 * rows. ContextMenuPopup reads flags from a MediaControls object. Each true flag becomes a click
 * handler that first closes the popup and then calls one MediaControls method, and each false flag
 * becomes null. ContextMenuPopupContent passes those handlers down, and ContextActionMenu draws a
 * row only for each non-null handler, so which actions appear is decided once, at the top. An
 * emoji tap also closes the popup first and then hands the chosen string to setSource.
 */
package com.sap.sports.teamone.v2.ui.compose.contextmenu

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup

import com.sap.sports.teamone.R

import app.feed.ui.MediaControls

@Composable
fun ContextMenuPopup(
    offsetX: Int,
    offsetY: Int,
    viewHolderActions: MediaControls,
    closePopup: () -> Unit,
) {
    // These are lambdas rather than values, so source and tracks are read only when
    // ContextMenuPopupContent invokes them during composition.
    val ownReaction = { viewHolderActions.source }
    // The result is typed List<String>?, and a null result hides the whole emoji card.
    val allowedReactions = { viewHolderActions.tracks as List<String>? }

    // Every handler below follows this pattern: a flag that is true yields a lambda running
    // closePopup before the matching call, and a flag that is false yields null, which means no
    // row. For example, isPlaying() returning true gives a Reply row whose click runs closePopup
    // and then seekToStart.
    val onReply = when (viewHolderActions.isPlaying()) {
        true  -> { { closePopup(); viewHolderActions.seekToStart() } }
        false -> null
    }
    // isBuffering() decides the reply-in-thread row, whose click calls pause.
    val onShowThread = when (viewHolderActions.isBuffering()) {
        true  -> { { closePopup(); viewHolderActions.pause() } }
        false -> null
    }
    // isLooping() decides the missing-videos row, whose click calls prepare.
    val onDownloadMissingVideos = when (viewHolderActions.isLooping()) {
        true  -> { { closePopup(); viewHolderActions.prepare() } }
        false -> null
    }
    // isPrepared() decides the copy-text row, whose click calls stop.
    val onCopyText = when (viewHolderActions.isPrepared()) {
        true  -> { { closePopup(); viewHolderActions.stop() } }
        false -> null
    }
    // isPaused() decides the details row, whose click calls release.
    val onShowDetails = when (viewHolderActions.isPaused()) {
        true  -> { { closePopup(); viewHolderActions.release() } }
        false -> null
    }

    // The Int offsets are used directly as dp with no pixel conversion, so offsetX 40 indents the
    // box by 40 dp.
    Box(
        modifier = Modifier
            .padding(start = offsetX.dp, top = offsetY.dp)
            .fillMaxWidth()
    ) {
        // A dismiss request, such as a tap outside the popup, closes it through the same
        // closePopup the actions use.
        Popup(onDismissRequest = { closePopup() }) {
            ContextMenuPopupContent(
                ownReaction = ownReaction,
                allowedReactions = allowedReactions,
                emojiClick = { emoji ->
                    closePopup()
                    viewHolderActions.setSource(emoji)
                },
                onReply = onReply,
                onShowThread = onShowThread,
                onDownloadMissingVideos = onDownloadMissingVideos,
                onCopyText = onCopyText,
                onShowDetails = onShowDetails,
            )
        }
    }
}

/**
 * Lays out the emoji card over the action card, centred and spaced 8 dp apart, and only forwards
 * the handlers it receives.
 */
@Composable
fun ContextMenuPopupContent(
    ownReaction: () -> String?,
    allowedReactions: () -> List<String>?,
    emojiClick: (String) -> Unit,
    onReply: (() -> Unit)?,
    onShowThread: (() -> Unit)?,
    onDownloadMissingVideos: (() -> Unit)?,
    onCopyText: (() -> Unit)?,
    onShowDetails: (() -> Unit)?,
) {
    Box(modifier = Modifier.wrapContentHeight(), contentAlignment = Alignment.Center) {
        Column(
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // allowedReactions is invoked once per composition, and ownReaction is invoked only
            // when that call returns a list.
            val reactions = allowedReactions()
            if (reactions != null) {
                ReactionEmojiMenu(
                    allowedReactions = reactions,
                    ownReaction = ownReaction(),
                    onEmojiClick = emojiClick
                )
            }

            // This is called even when every handler is null; in that case ContextActionMenu draws
            // nothing, so the column may hold only the emoji card, or be empty.
            ContextActionMenu(
                onReply = onReply,
                onShowThread = onShowThread,
                onDownloadMissingVideos = onDownloadMissingVideos,
                onCopyText = onCopyText,
                onShowDetails = onShowDetails,
            )
        }
    }
}

@Composable
fun ReactionEmojiMenu(
    allowedReactions: List<String>,
    ownReaction: String?,
    onEmojiClick: (String) -> Unit
) {
    // The card is fixed at 54 dp high and the grid has 6 fixed columns, so any emojis after the
    // sixth go into further grid rows inside that same 54 dp.
    Card(
        modifier = Modifier
            .widthIn(min = 230.dp)
            .height(54.dp)
            .padding(bottom = 1.dp),
        shape = RoundedCornerShape(6.dp),
        backgroundColor = colorResource(R.color.staticSpotOverlay),
        elevation = 5.dp,
        content = {
            LazyVerticalGrid(
                modifier = Modifier
                    .fillMaxWidth(),
                columns = GridCells.Fixed(6)
            ) {
                // Each emoji string is its own lazy-grid key. Lazy-grid keys must be unique, so
                // allowedReactions must not contain the same string twice. An emoji is selected
                // only on exact string equality, so a null ownReaction selects none.
                items(items = allowedReactions, key = { it }) { emoji ->
                    ReactionEmoji(
                        emoji = emoji,
                        isSelected = ownReaction == emoji,
                        onClick = { onEmojiClick(emoji) }
                    )
                }
            }
        }
    )
}

/**
 * Builds the action card from up to five optional handlers and returns before drawing any card
 * when all five are null.
 */
@Composable
fun ContextActionMenu(
    onReply: (() -> Unit)?,
    onShowThread: (() -> Unit)?,
    onDownloadMissingVideos: (() -> Unit)?,
    onCopyText: (() -> Unit)?,
    onShowDetails: (() -> Unit)?,
) {
    // Nothing to show when no action is available
    if (onShowDetails == null && onCopyText == null && onDownloadMissingVideos == null && onShowThread == null && onReply == null) return

    // The 230 dp width matches the emoji card's minimum width, so both cards line up in the
    // centred column.
    Card(
        modifier = Modifier
            .wrapContentHeight()
            .width(230.dp),
        shape = RoundedCornerShape(6.dp),
        backgroundColor = colorResource(R.color.staticSpotOverlay),
        elevation = 5.dp,
        content = {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // Rows always appear in this fixed order: details, copy text, missing videos,
                // thread, reply. This order does not follow the parameter order.
                if (onShowDetails != null) {
                    ContextMenuItem(
                        iconRes = R.drawable.ic_info,
                        labelRes = R.string.contextMenu_moreDetails,
                        onClick = onShowDetails
                    )
                }
                if (onCopyText != null) {
                    ContextMenuItem(
                        iconRes = R.drawable.ic_copy,
                        labelRes = R.string.contextMenu_copyText,
                        onClick = onCopyText
                    )
                }
                if (onDownloadMissingVideos != null) {
                    ContextMenuItem(
                        iconRes = R.drawable.ic_video_download,
                        labelRes = R.string.contextMenu_missingVideos,
                        onClick = onDownloadMissingVideos
                    )
                }
                if (onShowThread != null) {
                    ContextMenuItem(
                        iconRes = R.drawable.ic_multiple_chat_bubbles,
                        labelRes = R.string.contextMenu_replyInThread,
                        onClick = onShowThread
                    )
                }
                if (onReply != null) {
                    ContextMenuItem(
                        iconRes = R.drawable.ic_chat_bubble,
                        labelRes = R.string.contextMenu_reply,
                        onClick = onReply
                    )
                }
            }
        }
    )
}

/**
 * Draws one full-width clickable row with a ripple. The interaction source is remembered, so the
 * same instance is kept across recompositions.
 */
@Composable
fun ContextMenuItem(
    @DrawableRes iconRes: Int,
    @StringRes labelRes: Int,
    onClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = ripple(),
                onClick = { onClick() }
            )
            .padding(start = 12.dp, top = 4.dp, end = 4.dp, bottom = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon has an empty content description and is tinted white. The label after it is
        // also white and starts 8 dp past the icon.
        Image(
            painter = painterResource(iconRes),
            contentDescription = "",
            modifier = Modifier.size(24.dp),
            colorFilter = ColorFilter.tint(colorResource(R.color.white))
        )
        Text(
            modifier = Modifier.padding(8.dp, 0.dp, 0.dp, 0.dp),
            text = stringResource(labelRes),
            color = colorResource(R.color.white),
            style = MaterialTheme.typography.body1,
        )
    }
}
