/*
 * Packages the arguments for ExerciseSessionListScreen into a callable object, so the screen call
 * can be stored or handed around and drawn later by invoking it inside composition. Every
 * constructor field is forwarded unchanged under the same parameter name, and the object does no
 * work of its own.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.healthConnect.exercises

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.health.connect.client.records.ExerciseSessionRecord

import com.sap.sports.teamone.v2.healthConnect.HeartRateZone

import app.eventlist.data.EventListItem

/**
 * Call to display the list of exercise sessions.
 */
internal class ExerciseSessionListScreenCall(
    private val modifier: Modifier,
    private val eventListItem: EventListItem,
    private val sessionsList: List<ExerciseSessionRecord>,
    private val heartRateZones: List<HeartRateZone>,
    private val readSessionData: suspend (ExerciseSessionRecord) -> Unit,
    private val persistPerformanceData: (ExerciseSessionRecord) -> Unit,
    private val onDismiss: () -> Unit
) {

    @Composable
    operator fun invoke() {
        // Must run within composition, since it calls a composable.
        ExerciseSessionListScreen(
            modifier = modifier,
            eventListItem = eventListItem,
            sessionsList = sessionsList,
            heartRateZones = heartRateZones,
            readSessionData = readSessionData,
            persistPerformanceData = persistPerformanceData,
            onDismiss = onDismiss
        )
    }
}
