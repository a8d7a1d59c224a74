/*
 * Zero-argument action that only forwards to the captured adjustSessionList and touches no
 * expanded flag.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.healthConnect.exercises

import kotlin.jvm.internal.Lambda

internal class ExpandedContentAdjustAction(
    private val adjustSessionList: Function0<Unit>
) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        adjustSessionList.invoke()
    }
}
