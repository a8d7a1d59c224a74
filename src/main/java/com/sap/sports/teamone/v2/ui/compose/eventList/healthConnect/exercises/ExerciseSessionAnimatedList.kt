package com.sap.sports.teamone.v2.ui.compose.eventList.healthConnect.exercises

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.p
import androidx.compose.animation.x_2
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.W
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.health.connect.client.records.ExerciseSessionRecord
import com.sap.sports.teamone.R
import com.sap.sports.teamone.v2.healthConnect.HealthSessionData
import com.sap.sports.teamone.v2.healthConnect.HeartRateZone
import com.sap.sports.teamone.v2.healthConnect.UiSessionData
import kotlinx.coroutines.launch
import util.DateUtils.formatDisplayDate
import util.DateUtils.formatDisplayTime

@Composable
fun ExerciseSessionAnimatedList(
    modifier: Modifier = Modifier,
    sessionsList: List<ExerciseSessionRecord>,
    heartRateZones: List<HeartRateZone>,
    readSessionData: suspend (String) -> HealthSessionData?,
    persistPerformanceData: (HealthSessionData) -> Unit,
    onDismiss: () -> Unit,
) {
    // Each session is represented as a mutable state item.
    // This will allow triggering recompositions if a single item changes.
    val uiSessionList = remember(sessionsList) {
        // Rebuilt only when `sessionsList` changes; the fresh state holders then restart the
        // loading effect, and earlier loaded data is dropped.
        sessionsList.map { session ->
            UiSessionData(
                session = session,
                sessionData = mutableStateOf<HealthSessionData?>(null),
            )
        }
    }
    val coroutineScope = rememberCoroutineScope()

    // Index into `uiSessionList`, not an id; it is reset when the list changes, so a stale index
    // can't hide every row.
    var selectedIndex by remember(uiSessionList) { mutableStateOf<Int?>(null) }

    // Each session is read separately. Passing `uiSessionList` as key makes sure that this effect
    // is not restarted for each session `item` state update.
    LaunchedEffect(uiSessionList) {
        uiSessionList.forEach { item ->
            val session = item.session
            // Reads run one after another in list order, so a slow read delays every later
            // session; each item's state updates as soon as its own read finishes.
            val sessionData = readSessionData(session.metadata.id)
            // A null or EMPTY result leaves the item's state at null, so that session is shown
            // without data rather than with an empty record.
            if (sessionData != null && sessionData != HealthSessionData.EMPTY) {
                item.sessionData.value = sessionData
            }
        }
    }

    LazyColumn(
        modifier = modifier,
    ) {
        itemsIndexed(
            uiSessionList,
            key = { _, uiSession -> uiSession.session.metadata.id },
        ) { index, uiSession ->
            // All sessions are shown while none is selected; otherwise only the selected one.
            val visible = selectedIndex == null || selectedIndex == index

            AnimatedVisibility(
                visible = visible,
                enter = x_2.b(null, 3).a(
                    x_2.a(),
                ),
                exit = x_2.c(null, 3).a(
                    x_2.e(),
                ),
            ) {
                Box(modifier = p.a(W.a)) {
                    val session = uiSession.session
                    val dateString = formatDisplayDate(session.startTime.toEpochMilli())
                    val timeString = formatDisplayTime(session.startTime.toEpochMilli())
                    val displayTitle = session.title ?: stringResource(R.string.health_connect_delete_exercise_session_title_default)

                    ExerciseExpandableSessionItem(
                        healthDataType = session.exerciseType,
                        date = dateString,
                        time = timeString,
                        title = displayTitle,
                        sessionData = uiSession.sessionData.value,
                        heartRateZones = heartRateZones,
                        onUploadClick = { uploadSessionData ->
                            // Persist only sessions that carry data, then dismiss in any case.
                            coroutineScope.launch {
                                // An EMPTY upload skips persistence, yet dismissal still follows.
                                if (uploadSessionData != HealthSessionData.EMPTY) {
                                    persistPerformanceData(uploadSessionData)
                                }
                                onDismiss()
                            }
                        },
                        onClick = {
                            selectedIndex = if (selectedIndex == index) null else index
                        },
                    )
                }
            }
        }
    }
}
