/*
 * A no-argument action that does nothing, shared through the single INSTANCE field.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.categoryFilter

import kotlin.jvm.internal.Lambda

private class EventListFilterEmptyAction : Lambda<Unit>(0), () -> Unit {

    override fun invoke() { }

    companion object {
        @JvmField
        val INSTANCE = EventListFilterEmptyAction()
    }
}
