/*
 * Captures every argument of one ChannelCard call so that the card can be composed again through a
 * plain (Composer, Int) function. Its invoke replays the call with the stored values on the
 * composer it is handed. ChannelCardContentLambda has the same fields and the same body.
 */
package com.sap.sports.teamone.v2.ui.compose.infocard

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.updateChangedFlags
import com.sap.sports.teamone.v2.person.CommunicationChannel
import kotlin.jvm.internal.Lambda

internal class ChannelCardContentCopyLambda(
    private val expanded: MutableState<Boolean>,
    private val channelList: SnapshotStateList<CommunicationChannel>,
    private val channelTitle: String,
    private val channelIconName: String,
    private val mainChannelTextId: Int,
    private val formatChannel: (String) -> String,
    private val onLineClick: (String) -> Unit,
    private val changed: Int,
    private val defaults: Int,
) : Lambda<Unit>(2), (Composer, Int) -> Unit {
    override fun invoke(
        composer: Composer,
        i: Int,
    ) {
        // The Int passed to invoke is ignored. The change flags come from the value captured at
        // construction, with its lowest bit set before updateChangedFlags runs.
        ChannelCard(
            expanded,
            channelList,
            channelTitle,
            channelIconName,
            mainChannelTextId,
            formatChannel,
            onLineClick,
            composer,
            updateChangedFlags(changed or 1),
            defaults,
        )
    }
}
