package com.sap.sports.teamone.v2.ui.compose.infocard

import com.sap.sports.teamone.v2.person.CommunicationChannel
import kotlin.jvm.internal.Lambda

// Content type of each list item; no type is set.
class ChannelCardItemsKeyLambda(private val items: List<CommunicationChannel>) : Lambda<Any?>(1), (Int) -> Any? {
    /**
     * The item is still read so that an index outside the list throws, but every item shares the
     * null content type.
     */
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
