/*
 * Stores the arguments of one ChannelItem call and replays that call on the composer it receives.
 * This allows the item to be drawn again through a (Composer, Int) function.
 */
package com.sap.sports.teamone.v2.ui.compose.infocard

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import com.sap.sports.teamone.v2.person.CommunicationChannel
import kotlin.jvm.internal.Lambda

internal class ChannelItemContentLambda(
    private val margin: Float,
    private val iconName: String,
    private val channel: CommunicationChannel,
    private val withDivider: Boolean,
    private val mainTextId: Int,
    private val onLineClick: (String) -> Unit,
    private val formatChannel: (String) -> String,
    private val changed: Int,
    private val defaults: Int,
) : Lambda<Unit>(2), (Composer, Int) -> Unit {
    override fun invoke(
        composer: Composer,
        i: Int,
    ) {
        // The Int given to invoke is unused. Instead, the captured flags get their lowest bit set
        // and go through updateChangedFlags, while the captured defaults pass through unchanged.
        ChannelItem(
            margin,
            iconName,
            channel,
            withDivider,
            mainTextId,
            onLineClick,
            formatChannel,
            composer,
            updateChangedFlags(changed or 1),
            defaults,
        )
    }
}
