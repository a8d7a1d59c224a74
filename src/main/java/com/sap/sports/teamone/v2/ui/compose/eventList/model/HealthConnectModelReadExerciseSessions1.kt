/*
 * Reads exercise sessions for the range, with both ends passed through startOfDay(-1) and
 * startOfDay(1), into exerciseSessions.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.model

internal suspend fun HealthConnectModel.loadExerciseSessions(utsStartTimestamp: Long, utcEndTimestamp: Long) {
    exerciseSessions.value = healthConnect.readExerciseSessions(
        utsStartTimestamp.startOfDay(-1),
        utcEndTimestamp.startOfDay(1),
    )
}
