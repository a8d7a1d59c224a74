/*
 * Zero-argument click handler that sends the item's value string to onItemClick.
 */
package com.sap.sports.teamone.v2.ui.compose.infocard

import com.sap.sports.teamone.v2.person.CommunicationChannel
import kotlin.jvm.internal.Lambda

internal class ChannelItemDropdownClickLambda(
    private val onItemClick: (String) -> Unit,
    private val item: CommunicationChannel,
) : Lambda<Unit>(0), () -> Unit {
    override fun invoke() = onItemClick.invoke(item.value)
}
