/*
 * Bundles the arguments for ExerciseSessionScreen in an object whose invoke draws that screen, so
 * the call can be prepared outside composition and run later. Fields pass through unchanged;
 * unlike the list-screen call, it takes no Modifier.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.healthConnect.exercises

import androidx.compose.runtime.Composable
import androidx.health.connect.client.records.ExerciseSessionRecord

import com.sap.sports.teamone.v2.healthConnect.HeartRateZone

import app.eventlist.data.EventListItem

/**
 * Call to display the exercise session screen.
 */
internal class ExerciseSessionScreenCall(
    private val sessionsList: List<ExerciseSessionRecord>,
    private val eventListItem: EventListItem,
    private val heartRateZones: List<HeartRateZone>,
    private val readSessionData: suspend (ExerciseSessionRecord) -> Unit,
    private val persistPerformanceData: (ExerciseSessionRecord) -> Unit,
    private val onDismiss: () -> Unit
) {

    @Composable
    operator fun invoke() {
        // Invoke only from a composable, because the screen it calls is one.
        ExerciseSessionScreen(
            sessionsList = sessionsList,
            eventListItem = eventListItem,
            heartRateZones = heartRateZones,
            readSessionData = readSessionData,
            persistPerformanceData = persistPerformanceData,
            onDismiss = onDismiss
        )
    }
}
