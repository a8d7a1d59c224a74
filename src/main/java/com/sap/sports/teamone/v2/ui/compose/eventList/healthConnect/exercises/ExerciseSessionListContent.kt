/*
 * Renders the exercise-session card for one event inside a rounded white box. A centred column
 * stacks, from top to bottom, a heart rate chart button, a read-only summary of the event, a
 * header line, the animated session list and a back button. The class holds all its inputs as
 * constructor fields and draws them when invoked as a composable. Pressing the chart button sets
 * the shared showHeartRateChart state to true, and whoever owns that state decides what to show
 * next. The session records, heart-rate zones and the read, persist and dismiss callbacks pass
 * straight through to ExerciseSessionAnimatedList, and the same onDismiss also serves the back
 * button.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.healthConnect.exercises

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material3.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.health.connect.client.records.ExerciseSessionRecord

import com.sap.sports.teamone.R
import com.sap.sports.teamone.v2.healthConnect.HeartRateZone
import com.sap.sports.teamone.v2.ui.compose.eventList.EventListTextButton
import com.sap.sports.teamone.v2.ui.compose.eventList.items.EventListItemSingleDay

import app.eventlist.data.EventListItem

import app.format.CachedDateFormatter

import icons.eventIconResourceId

/**
 * Content for displaying a list of exercise sessions.
 */
internal class ExerciseSessionListContent(
    private val modifier: Modifier,
    private val listHeaderText: MutableState<String>,
    private val sessionsList: List<ExerciseSessionRecord>,
    private val heartRateZones: List<HeartRateZone>,
    private val readSessionData: suspend (ExerciseSessionRecord) -> Unit,
    private val persistPerformanceData: (ExerciseSessionRecord) -> Unit,
    private val onDismiss: () -> Unit,
    private val showHeartRateChart: MutableState<Boolean>,
    private val eventListItem: EventListItem
) {

    /**
     * Must be invoked from a composable context, because it reads resources and composition
     * locals.
     */
    @Composable
    operator fun invoke() {
        // Padding is applied before clip and background, so the 16 dp margin stays outside the
        // rounded white surface.
        Box(
            modifier = modifier
                .fillMaxWidth()
                .padding(16.dp)
                .clip(RoundedCornerShape(16.dp))
                .background(color = colorResource(R.color.color_background_white))
        ) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                val headerTextColor = colorResource(R.color.color_black_overlay_80)
                // Because remember has no keys, the first action instance is kept, and it keeps
                // writing to the MutableState passed on first composition even if a different one
                // arrives later.
                HeartRateChartButton(
                    modifier = Modifier
                        .padding(top = 6.dp, bottom = 8.dp),
                    text = stringResource(id = R.string.health_connect_exercise_view_heart_rate_chart),
                    onClick = remember { ShowHeartRateChartAction(showHeartRateChart) }
                )
                Divider(
                    modifier = Modifier
                        .padding(horizontal = 20.dp)
                        .padding(bottom = 8.dp)
                        .fillMaxWidth()
                        .width(1.dp),
                    color = colorResource(id = R.color.color_background_light_blue)
                )
                Box(
                    modifier = Modifier
                        .padding(16.dp)
                ) {
                    // Both click handlers are null and isSelected is false, so the event summary
                    // is display-only; the time range and date are formatted from the event's
                    // start and end dates.
                    EventListItemSingleDay(
                        timeText = CachedDateFormatter.formatTimeRange(eventListItem.startDate, eventListItem.endDate),
                        dateText = CachedDateFormatter.formatDate(eventListItem.startDate),
                        title = eventListItem.title,
                        location = eventListItem.location,
                        description = eventListItem.description,
                        iconResourceId = eventIconResourceId(eventListItem.type),
                        onClick = null,
                        onLongClick = null,
                        isSelected = false
                    )
                }
                // Reading listHeaderText.value during composition subscribes this Text to that
                // state, so setting it elsewhere recomposes the header; long text is cut to one
                // line with an ellipsis.
                Text(
                    text = listHeaderText.value,
                    modifier = Modifier
                        .padding(top = 12.dp, bottom = 8.dp),
                    color = headerTextColor,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Start,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.body1
                )
                Divider(
                    modifier = Modifier
                        .padding(horizontal = 20.dp)
                        .padding(bottom = 1.dp)
                        .fillMaxWidth()
                        .width(1.dp),
                    color = colorResource(id = R.color.color_background_light_blue)
                )

                // With weight(1f), the list takes the height left over after the other children
                // are measured, which keeps the back button below it; this chain is built on the
                // class's own modifier rather than a fresh Modifier.
                ExerciseSessionAnimatedList(
                    modifier = modifier
                        .padding(horizontal = 16.dp)
                        .weight(1f),
                    sessionsList = sessionsList,
                    heartRateZones = heartRateZones,
                    readSessionData = readSessionData,
                    persistPerformanceData = persistPerformanceData,
                    onDismiss = onDismiss
                )
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                ) {
                    // The label is read from the current Context's resources.
                    val buttonText = LocalContext.current.getString(R.string.event_detail_back_button_text)
                    // The back button closes the card through the same onDismiss that the list
                    // receives.
                    EventListTextButton(
                        modifier = Modifier
                            .padding(end = 12.dp)
                            .align(Alignment.CenterEnd),
                        text = buttonText, onClick = onDismiss
                    )
                }
            }
        }
    }
}
