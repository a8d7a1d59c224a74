/*
 * Shows the allowed reactions as a horizontal, scrollable row of tappable text and marks the
 * user's current reaction with a tinted triangle drawn behind it. Taps are not handled here but
 * passed to `onEmojiClick`: the tapped reaction to set it, or null to clear it. No state is held
 * here, so the caller must supply the new `ownReaction` for the marker to move.
 */
package com.sap.sports.teamone.v2.ui.compose.contextmenu

import androidx.appcompat.content.res.AppCompatResources
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.core.graphics.drawable.toBitmap
import com.sap.sports.teamone.R

/**
 * `ownReaction` is matched to each entry by string equality. If it is null or not in
 * `allowedReactions`, no marker appears and every tap sends the tapped reaction.
 */
@Composable
fun ReactionEmojiMenu(
    allowedReactions: List<String>,
    ownReaction: String?,
    onEmojiClick: (String?) -> Unit,
) {
    Surface {
        LazyRow(
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Each list entry becomes one item. If an entry is repeated and equals `ownReaction`,
            // every copy gets the marker.
            items(allowedReactions) { reaction ->
                val isOwnReaction = ownReaction == reaction
                Box {
                    // Marks the reaction the user has already chosen
                    if (isOwnReaction) {
                        // Both the triangle and the text are pinned `TopCenter` in the same `Box`.
                        // The triangle is placed first, so the text draws over it. The drawable is
                        // loaded, tinted and converted to a bitmap on each composition of this
                        // item.
                        Image(
                            bitmap = AppCompatResources.getDrawable(
                                LocalContext.current,
                                R.drawable.triangle
                            )!!.apply {
                                setTint(colorResource(R.color.grey_90).toArgb())
                            }.toBitmap().asImageBitmap(),
                            contentDescription = "",
                            modifier = Modifier
                                .align(Alignment.TopCenter)
                                .padding(top = 1.dp),
                            contentScale = ContentScale.Fit,
                        )
                    }
                    // The ripple is unbounded with a 30dp radius, so tap feedback can spread past
                    // the text's own bounds.
                    Text(
                        text = reaction,
                        modifier = Modifier
                            .align(Alignment.TopCenter)
                            .padding(horizontal = 4.dp)
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = ripple(bounded = false, radius = 30.dp),
                                onClick = {
                                    // Clicking the own reaction again removes it
                                    if (isOwnReaction) {
                                        onEmojiClick(null)
                                    } else {
                                        // For example, if `ownReaction` is "A" and the user taps
                                        // "B", the callback gets "B", which replaces rather than
                                        // adds to the current reaction.
                                        onEmojiClick(reaction)
                                    }
                                },
                            ),
                        style = MaterialTheme.typography.h5,
                    )
                }
            }
        }
    }
}
