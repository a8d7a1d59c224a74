/*
 * Draws the body of a channel card. When expanded holds true, it shows a LazyColumn listing every
 * channel in listItems; otherwise it shows only the first channel as a single ChannelItem without
 * a divider. The list content comes from ChannelCardLazyColumnLambda, which is remembered in the
 * composition and rebuilt only when the icon name, text id or one of the two callbacks changes.
 * Each branch runs in its own replace group, so toggling expanded swaps the whole group content.
 */
package com.sap.sports.teamone.v2.ui.compose.infocard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.sap.sports.teamone.v2.person.CommunicationChannel
import kotlin.jvm.internal.Lambda

internal class ChannelCardExpandedLambda(
    private val expanded: MutableState<Boolean>,
    private val listItems: SnapshotStateList<CommunicationChannel>,
    private val channelIconName: String,
    private val mainChannelTextId: Int,
    private val onLineClick: (String) -> Unit,
    private val formatChannel: (String) -> String,
) : Lambda<Unit>(2), (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, i: Int) {
        // Skips the body only when the masked flags equal 2 and the composer is skipping. For
        // example, i = 2 or i = 6 masks to 2 and may skip, while i = 3 masks to 3 and always
        // draws.
        if (i and 11 == 2) {
            if (composer.skipping) {
                composer.skipToGroupEnd()
                return
            }
        }
        if (expanded.value) {
            composer.startReplaceGroup(1417428468)
            val arrangement = Arrangement.spacedBy(8.dp)
            // Height is a fixed 68 dp per channel: three channels give a 204 dp box, and an empty
            // list gives 0 dp.
            val channelCardSize: Float = listItems.size.toFloat() * 68
            val modifier = Modifier.height(channelCardSize.dp).padding(bottom = PaddingDefaults.bottom).fillMaxWidth()
            composer.startReplaceGroup(1417428714)
            // changedInstance compares the callbacks by identity, so passing a new lambda object
            // on every recomposition forces the content to be rebuilt.
            val invalid = composer.changed(channelIconName) or composer.changed(mainChannelTextId) or
                composer.changedInstance(onLineClick) or composer.changedInstance(formatChannel)
            // The list content is remembered until one of its inputs changes.
            var lambda = composer.rememberedValue()
            // listItems is not among the checked inputs. The remembered lambda reads the list's
            // current size whenever it runs.
            if (invalid || lambda == Composer.Empty) {
                lambda = ChannelCardLazyColumnLambda(
                    listItems, channelIconName, mainChannelTextId, onLineClick, formatChannel
                )
                composer.updateRememberedValue(lambda)
            }
            composer.endReplaceGroup()
            LazyColumn(
                modifier,
                null,
                null,
                false,
                arrangement,
                null,
                null,
                false,
                lambda as LazyListScope.() -> Unit,
                composer,
                12607488,
                110,
            )
            composer.endReplaceGroup()
        } else {
            composer.startReplaceGroup(1417429029)
            // The collapsed view needs at least one channel, because listItems[0] throws on an
            // empty list.
            val item: CommunicationChannel = listItems[0]
            ChannelItem(
                0f,
                channelIconName,
                item,
                withDivider = false,
                mainChannelTextId,
                onLineClick,
                formatChannel,
                composer,
                3584,
                1,
            )
            composer.endReplaceGroup()
        }
    }
}
