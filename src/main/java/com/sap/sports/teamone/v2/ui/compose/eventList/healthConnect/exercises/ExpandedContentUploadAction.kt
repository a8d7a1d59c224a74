/*
 * Zero-argument action that binds one session to onUploadClick, so a caller that takes no
 * parameters still passes this exact HealthSessionData when it invokes the action.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.healthConnect.exercises

import com.sap.sports.teamone.v2.healthConnect.HealthSessionData

import kotlin.jvm.internal.Lambda

internal class ExpandedContentUploadAction(
    private val onUploadClick: Function1<HealthSessionData, Unit>,
    private val exerciseSessionData: HealthSessionData
) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        onUploadClick.invoke(exerciseSessionData)
    }
}
