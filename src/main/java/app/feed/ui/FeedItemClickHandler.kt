/*
 * Handles clicks for one feed item view holder, with `kind` choosing the action: 0 opens a context
 * menu popup near the clicked view, 1 pauses the holder, and any other value confirms that the
 * item was read. The menu path writes the selected holder and offsets into the shared
 * `ContextMenuState`. It keeps one `ComposeView` across clicks, rebuilds it when night mode
 * changes, and moves it into the current root view before setting it visible. The read path
 * detaches the read-receipt listener and saves a copy of the item that carries a read timestamp.
 */
package app.feed.ui

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import app.contextmenu.ContextMenuState
import app.display.dp2px
import app.util.BitmapUtils
import app.sync3.SyncHelper
import com.sap.sports.mobile.android.util.StreamUtil
import com.sap.sports.teamone.v2.feed.FeedItem
import com.sap.sports.teamone.v2.ui.compose.contextmenu.ContextMenuPopup
import com.sap.sports.teamone.v2.ui.compose.contextmenu.util.FeedItemContextMenuPopupLambda1Dismiss
import org.joda.time.DateTime

class FeedItemClickHandler(
        val holder: FeedItemViewHolder,
        val kind: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                val viewCoordinates = IntArray(2)
                v.getLocationOnScreen(viewCoordinates)

                // Open the menu above the view when it is too close to the bottom of the screen
                val height = 150 + 30
                // If the space below the view is under 180, the menu goes 150 above the view,
                // otherwise 30 below. E.g. height 800 and y 700 leave 100, so yText is 550.
                val yText =
                        if (BitmapUtils.getDisplayMetrics().heightPixels.dp2px - viewCoordinates[1].dp2px < height) {
                            viewCoordinates[1].dp2px - 150
                        } else {
                            viewCoordinates[1].dp2px + 30
                        }
                val xOffset = 10
                // When less than 238 is left to the right, own items are pinned at width minus 238
                // and other items shift 230 left; otherwise the menu sits 10 right of the view.
                // E.g. width 400 and x 300: own gives 162, other gives 70.
                val xText =
                        if (holder.item.isOwn) {
                            if (BitmapUtils.getDisplayMetrics().widthPixels.dp2px - viewCoordinates[0].dp2px < 238) {
                                BitmapUtils.getDisplayMetrics().widthPixels.dp2px - 238
                            } else {
                                viewCoordinates[0].dp2px + 10
                            }
                        } else {
                            if (BitmapUtils.getDisplayMetrics().widthPixels.dp2px - viewCoordinates[0].dp2px < 238) {
                                viewCoordinates[0].dp2px - 230
                            } else {
                                viewCoordinates[0].dp2px + 10
                            }
                        }

                // A negative x is clamped to `xOffset`. E.g. width 300 and x 100 give 100 - 230 =
                // -130 for another's item, so the menu is placed at 10.
                val xPos =
                        when {
                            xText < 0 -> xOffset
                            else -> xText
                        }
                val rootView = holder.itemView.rootView as ViewGroup
                ContextMenuState.selectedHolder.value = holder
                ContextMenuState.offsetY.value = yText
                ContextMenuState.offsetX.value = xPos
                // The 0x30 mask keeps the night-mode bits of the Android configuration's uiMode.
                val nightMode = rootView.context.resources.configuration.uiMode and 0x30
                // A value of -1 means no mode has been recorded yet, so the first click stores the
                // mode without discarding any view.
                if (ContextMenuState.uiMode == -1) {
                    ContextMenuState.uiMode = nightMode
                }
                // A changed night mode needs a freshly created popup view
                if (ContextMenuState.uiMode != nightMode) {
                    ContextMenuState.uiMode = nightMode
                    ContextMenuState.composeView = null
                }
                if (ContextMenuState.composeView == null) {
                    val composeView = ComposeView(rootView.context)
                    // The content reads the shared state values, so later changes to the offsets,
                    // holder or visibility redraw it. The cast requires the selected holder to
                    // implement `MediaControls`.
                    composeView.setContent {
                        if (ContextMenuState.isVisible.value) {
                            ContextMenuPopup(ContextMenuState.offsetX.value, ContextMenuState.offsetY.value, ContextMenuState.selectedHolder.value as MediaControls, FeedItemContextMenuPopupLambda1Dismiss)
                        }
                    }
                    ContextMenuState.composeView = composeView
                }
                // An Android view can have only one parent, so it is detached from any earlier
                // root before `addView`, which would otherwise throw.
                if (ContextMenuState.composeView!!.parent != rootView) {
                    if (ContextMenuState.composeView!!.parent != null) {
                        (ContextMenuState.composeView!!.parent as ViewGroup).removeView(ContextMenuState.composeView)
                    }
                    rootView.addView(ContextMenuState.composeView)
                }
                // Visibility is set last, so the popup first appears with the offsets and holder
                // written above.
                ContextMenuState.isVisible.value = true
            }
            1 -> holder.pause()
            else -> {
                // Removing the listener keeps further taps from saving the confirmation again.
                holder.readReceiptView.setOnClickListener(null)
                // The timestamp is set on a deep copy, so the holder's own item is left unchanged
                // and only the saved copy carries it.
                val item = StreamUtil.deepCopy(holder.item) as FeedItem
                item.readConfirmedAt = DateTime.now()
                val account = holder.feedAdapter.session
                SyncHelper.saveObject(account, item)
            }
        }
    }
}
