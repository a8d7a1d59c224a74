/*
 * Builds the entries of a dropdown menu. For each channel in items, it adds one full-width
 * DropdownMenuItem with no horizontal content padding. Each entry's click sends that channel's
 * value to onItemClick, and its content is a ChannelItemDropdownRowLambda. The row lambda goes
 * through rememberComposableLambda, so its wrapper is kept across recompositions at the same call
 * position.
 */
package com.sap.sports.teamone.v2.ui.compose.infocard

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.sap.sports.teamone.v2.person.CommunicationChannel
import kotlin.jvm.internal.Lambda

internal class ChannelItemDropdownMenuLambda(
    private val items: List<CommunicationChannel>,
    private val onItemClick: (String) -> Unit,
    private val iconName: String,
    private val mainTextId: Int,
    private val formatChannel: (String) -> String,
) : Lambda<Unit>(3), (ColumnScope, Composer, Int) -> Unit {
    override fun invoke(
        dropdownMenuScope: ColumnScope,
        composer: Composer,
        i: Int,
    ) {
        // Skips redrawing when i masked with 0x51 equals 16 and the composer is skipping. For
        // example, i = 16 or i = 18 qualifies, while i = 17 masks to 17 and always draws.
        if (i and 0x51 == 16) {
            if (composer.skipping) {
                composer.skipToGroupEnd()
                return
            }
        }
        // An empty items list adds no entries. The index is passed along so each row can tell
        // whether it is the last one.
        items.forEachIndexed { index, item ->
            DropdownMenuItem(
                ChannelItemDropdownClickLambda(onItemClick, item),
                Modifier.fillMaxWidth(),
                false,
                PaddingValues(horizontal = 0.dp),
                null,
                rememberComposableLambda(
                    -1083634475,
                    true,
                    ChannelItemDropdownRowLambda(
                        iconName, item, index, items, mainTextId, onItemClick, formatChannel
                    ),
                    composer,
                ) as @Composable RowScope.() -> Unit,
                composer,
                199728,
                20,
            )
        }
    }
}
