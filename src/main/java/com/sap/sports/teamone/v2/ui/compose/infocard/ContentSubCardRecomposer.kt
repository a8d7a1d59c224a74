/*
 * Captures every argument of one ContentSubCard call. On invoke, it calls ContentSubCard again
 * with those values and the supplied holder, passing the changed flags with bit 0 set (6 becomes
 * 7) through c_2.W and the defaults unchanged. The incoming Int is not read.
 */
package com.sap.sports.teamone.v2.ui.compose.infocard

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState

/**
 * Recomposer that replays [ContentSubCard].
 */
class ContentSubCardRecomposer(
    private val backgroundColor: Long,
    private val expanded: MutableState<Boolean>,
    private val title: String,
    private val itemsExpandable: Boolean,
    private val content: Function2<Composer, Int, Unit>,
    private val changed: Int,
    private val defaults: Int
) : Function2<Composer, Int, Unit> {
    override fun invoke(holder: Composer, i: Int) {
        ContentSubCard(
            this.backgroundColor,
            this.expanded,
            this.title,
            this.itemsExpandable,
            this.content,
            holder,
            androidx.compose.runtime.c_2.W(this.changed or 1),
            this.defaults
        )
    }
}
