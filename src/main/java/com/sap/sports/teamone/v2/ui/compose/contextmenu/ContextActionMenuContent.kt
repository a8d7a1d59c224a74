/*
 * Builds a vertical context menu from up to five optional click callbacks, drawing one
 * ContextMenuItem row for each callback that is not null. Passing null hides that action, and the
 * rows always appear in a fixed order: reply, thread, download, copy, details. Rows are spaced 6dp
 * apart inside a box with 6dp of vertical padding.
 */
package com.sap.sports.teamone.v2.ui.compose.contextmenu

import android.annotation.SuppressLint
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.sap.sports.teamone.R

@SuppressLint("DiscouragedApi", "LocalContextGetResourceValueCall", "ResourceType")
@Composable
fun ContextActionMenu(
    onReplyClick: (() -> Unit)?,
    onThreadClick: (() -> Unit)?,
    onDownloadClick: (() -> Unit)?,
    onCopyClick: (() -> Unit)?,
    onDetailsClick: (() -> Unit)?
) {
    Box(modifier = Modifier.padding(vertical = 6.dp)) {
        // spacedBy puts the 6dp only between rows, so a menu with a single action has no extra
        // gap.
        Column(
            modifier = Modifier, verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // Inside let, `it` is the non-null reply callback, so { it() } calls the same function
            // the other rows call by name.
            onReplyClick?.let {
                ContextMenuItem(
                    R.drawable.ic_reply, R.string.message_context_action_menu_reply, { it() }
                )
            }
            onThreadClick?.let {
                ContextMenuItem(
                    R.drawable.ic_thread, R.string.message_context_action_menu_thread, { onThreadClick() }
                )
            }
            onDownloadClick?.let {
                ContextMenuItem(
                    R.drawable.ic_image_download, R.string.photos_download, { onDownloadClick() }
                )
            }
            onCopyClick?.let {
                ContextMenuItem(
                    R.drawable.ic_copy, R.string.message_context_action_menu_copy, { onCopyClick() }
                )
            }
            onDetailsClick?.let {
                ContextMenuItem(
                    R.drawable.ic_info_outline, R.string.photos_details, { onDetailsClick() }
                )
            }
        }
    }
}
