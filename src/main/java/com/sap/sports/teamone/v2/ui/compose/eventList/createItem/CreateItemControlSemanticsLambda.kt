/*
 * Semantics block that passes the receiver together with the captured measurer to l_2.b.a each
 * time it runs for the layout's semantics.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.createItem

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.constraintlayout.compose.Measurer
import androidx.constraintlayout.compose.l_2
import kotlin.reflect.KProperty

// sets the measurer as a semantics property of the layout
class CreateItemControlSemanticsLambda(
    private val measurer: Measurer,
) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(receiver: SemanticsPropertyReceiver) {
        val property: KProperty<*> = l_2.a[0]
        l_2.b.a(receiver, measurer)
    }
}
