/*
 * Keeps every argument of one ChannelItemDropdown call and reissues that call with the composer
 * passed to invoke. This lets the dropdown be composed again through a (Composer, Int) function.
 */
package com.sap.sports.teamone.v2.ui.compose.infocard

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import com.sap.sports.teamone.v2.person.CommunicationChannel
import kotlin.jvm.internal.Lambda

internal class ChannelItemDropdownContentLambda(
    private val iconName: String,
    private val expanded: Boolean,
    private val mainTextId: Int,
    private val items: List<CommunicationChannel>,
    private val onItemClick: (String) -> Unit,
    private val onDismiss: () -> Unit,
    private val formatChannel: (String) -> String,
    private val changed: Int,
    private val defaults: Int,
) : Lambda<Unit>(2), (Composer, Int) -> Unit {
    override fun invoke(
        composer: Composer,
        i: Int,
    ) {
        // The invoke argument i is ignored. The stored changed flags, ORed with 1, pass through
        // updateChangedFlags, and the stored defaults go in as they are.
        ChannelItemDropdown(
            iconName,
            expanded,
            mainTextId,
            items,
            onItemClick,
            onDismiss,
            formatChannel,
            composer,
            updateChangedFlags(changed or 1),
            defaults,
        )
    }
}
