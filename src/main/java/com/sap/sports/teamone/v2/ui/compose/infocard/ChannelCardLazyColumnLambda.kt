/*
 * Fills the expanded card's LazyColumn with one item per entry in listItems. Items have no keys,
 * take their content type from ChannelCardItemsKeyLambda, and are drawn by
 * ChannelCardItemContentLambda. The row lambda is wrapped by composableLambdaInstance so that the
 * lazy list can call it as composable item content.
 */
package com.sap.sports.teamone.v2.ui.compose.infocard

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.sap.sports.teamone.v2.person.CommunicationChannel
import kotlin.jvm.internal.Lambda

internal class ChannelCardLazyColumnLambda(
    private val listItems: SnapshotStateList<CommunicationChannel>,
    private val channelIconName: String,
    private val mainChannelTextId: Int,
    private val onLineClick: (String) -> Unit,
    private val formatChannel: (String) -> String,
) : Lambda<Unit>(1), (LazyListScope) -> Unit {
    override fun invoke(it: LazyListScope) {
        val lazyListScope: LazyListScope = it
        // The count is read once per run, so a list edited afterwards is reflected only when this
        // lambda runs again.
        val count: Int = listItems.size
        val contentType = ChannelCardItemsKeyLambda(listItems)
        val itemContent = ChannelCardItemContentLambda(
            listItems,
            listItems,
            channelIconName,
            mainChannelTextId,
            onLineClick,
            formatChannel
        )
        val composableItemContent = composableLambdaInstance(-1091073711, true, itemContent)
        // A null key leaves the items keyed by position, so removing a channel shifts the state of
        // the rows after it.
        lazyListScope.items(
            count,
            null,
            contentType,
            composableItemContent as @Composable LazyItemScope.(Int) -> Unit,
        )
    }
}
