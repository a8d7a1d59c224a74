/*
 * Draws one row of the channel LazyColumn. It takes the channel at index from items and shows it
 * as a ChannelItem with no margin, adding a divider on every row except the last of listItems.
 */
package com.sap.sports.teamone.v2.ui.compose.infocard

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.sap.sports.teamone.v2.person.CommunicationChannel
import kotlin.jvm.internal.Lambda

class ChannelCardItemContentLambda(
    private val items: List<CommunicationChannel>,
    private val listItems: SnapshotStateList<CommunicationChannel>,
    private val channelIconName: String,
    private val mainChannelTextId: Int,
    private val onLineClick: (String) -> Unit,
    private val formatChannel: (String) -> String,
) : Lambda<Unit>(4), (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        i: Int,
    ) {
        // Builds a dirty mask by asking the composer about the scope and index only where the
        // caller left their bits unset. For example, i = 128 with both reported unchanged gives
        // 128 | 2 | 16 = 146, which matches the skip test below.
        var dirty = i
        if (i and 6 == 0) {
            dirty = (if (composer.changedInstance(scope)) 4 else 2) or i
        }
        if (i and 0x30 == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        if (dirty and 0x93 == 146) {
            if (composer.skipping) {
                composer.skipToGroupEnd()
                return
            }
        }
        val channel: CommunicationChannel = items[index]
        composer.startReplaceGroup(1043797380)
        // The divider test reads listItems while the channel comes from items;
        // ChannelCardLazyColumnLambda passes the same list for both. With 3 channels, indexes 0
        // and 1 get a divider and index 2 does not.
        val withDivider = index < listItems.size - 1
        ChannelItem(
            0f, channelIconName, channel, withDivider, mainChannelTextId, onLineClick, formatChannel, composer, 512, 1
        )
        composer.endReplaceGroup()
    }
}
