/*
 * Zero-argument click handler that passes the channel's value string to onLineClick.
 */
package com.sap.sports.teamone.v2.ui.compose.infocard

import com.sap.sports.teamone.v2.person.CommunicationChannel
import kotlin.jvm.internal.Lambda

internal class ChannelItemClickLambda(
    private val onLineClick: (String) -> Unit,
    private val channel: CommunicationChannel,
) : Lambda<Unit>(0), () -> Unit {
    override fun invoke() = onLineClick.invoke(channel.value)
}
