/*
 * Draws one dropdown row as a ChannelItem with a margin of 16. The item's click handler is
 * onItemClick, and every entry except the last in items gets a divider.
 */
package com.sap.sports.teamone.v2.ui.compose.infocard

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import com.sap.sports.teamone.v2.person.CommunicationChannel
import kotlin.jvm.internal.Lambda

internal class ChannelItemDropdownRowLambda(
    private val iconName: String,
    private val item: CommunicationChannel,
    private val index: Int,
    private val items: List<CommunicationChannel>,
    private val mainTextId: Int,
    private val onItemClick: (String) -> Unit,
    private val formatChannel: (String) -> String,
) : Lambda<Unit>(3), (RowScope, Composer, Int) -> Unit {
    override fun invoke(
        rowScope: RowScope,
        composer: Composer,
        i: Int,
    ) {
        // Skips the row when i masked with 0x51 is 16 and the composer is skipping. For example, i
        // = 16 skips, but i = 17 draws.
        if (i and 0x51 == 16) {
            if (composer.skipping) {
                composer.skipToGroupEnd()
                return
            }
        }
        ChannelItem(
            16f,
            iconName,
            item,
            withDivider = index < items.size - 1,
            mainTextId,
            onItemClick,
            formatChannel,
            composer,
            518,
            0,
        )
    }
}
