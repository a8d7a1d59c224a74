/*
 * Shows the Health Connect exercise sessions for one event in a dialog and lets the user upload
 * one of them. ExerciseSessionScreen opens a no-sessions dialog when the record list is empty, and
 * otherwise opens the list dialog. The list dialog shows the event card, a header whose info
 * button opens the heart rate zones dialog, the session list and a back button.
 * ExerciseSessionAnimatedList wraps each record in UiSessionData, reads each session's data
 * through the supplied suspend function, and shows a row only once data has been stored. Each row
 * toggles between a header alone and a header with detail lines; upload persists that row's data
 * and then dismisses.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.healthConnect.exercises

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.health.connect.client.records.ExerciseSessionRecord

import com.sap.sports.teamone.R
import com.sap.sports.teamone.v2.healthConnect.HeartRateZone
import com.sap.sports.teamone.v2.healthConnect.HealthSessionData
import com.sap.sports.teamone.v2.healthConnect.UiSessionData
import com.sap.sports.teamone.v2.ui.compose.eventList.EventListTextButton
import com.sap.sports.teamone.v2.ui.compose.eventList.healthConnect.heartRateZones.ExerciseHeartRateZones
import com.sap.sports.teamone.v2.ui.compose.eventList.items.EventListItemSingleDay
import com.sap.sports.teamone.v2.ui.compose.eventList.items.parts.EventListItemSurface

import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

import kotlinx.coroutines.launch

import app.eventlist.data.EventListItem
import app.format.CachedDateFormatter
import colors.eventTypeColor

/**
 * Label and value on one row, split by relative weights. With the defaults on a 300dp row, the
 * title gets 180dp (its 8dp end padding included) and the value gets 120dp. Both texts cut to one
 * ellipsized line, so neither can push the other off the row.
 */
@Composable
fun ExerciseDetailsLine(
    title: String,
    value: String,
    modifier: Modifier = Modifier,
    titleWeight: Float = 0.6f,
    valueWeight: Float = 0.4f
) {
    val textColor = colorResource(R.color.text_primary)
    Row(
        modifier = modifier.fillMaxWidth().padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = title,
            modifier = Modifier.weight(titleWeight).padding(end = 8.dp),
            color = textColor,
            textAlign = TextAlign.Start,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.body2,
        )
        // The value is end-aligned, so values in stacked lines form one right edge.
        Text(
            text = value,
            modifier = Modifier.weight(valueWeight),
            color = textColor,
            textAlign = TextAlign.End,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.body2,
        )
    }
}

/**
 * One session row. The header is always shown, and the details are added beneath it only while
 * expanded. Because the list calls items without a key, this remembered flag is tied to the row's
 * position in the list rather than to the session.
 */
@Composable
fun ExerciseExpandableSessionItem(
    exerciseType: Int,
    startDate: String,
    startTime: String,
    name: String,
    exerciseSessionData: HealthSessionData,
    heartRateZones: List<HeartRateZone>,
    onUploadClick: (HealthSessionData) -> Unit,
    adjustSessionList: () -> Unit
) {
    var expanded by remember { mutableStateOf(false) }
    // A click flips the local flag first and only then calls adjustSessionList, so the caller's
    // callback runs after the new state is set.
    EventListItemSurface(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 8.dp),
        cornerRadius = 0.dp, // No corner radius for these items
        onClick = {
            expanded = !expanded
            adjustSessionList()
        },
        content = {
            // The details go below the header, in one column with it.
            Column {
                // The parameter named calories receives the distance in kilometres, and heartRate
                // receives the average heart rate.
                HeaderContent(
                    exerciseType,
                    startDate,
                    startTime,
                    exerciseSessionData.distance?.inKilometers,
                    exerciseSessionData.averageHeartRate,
                    name
                )
                // ExpandedContent is composed only while expanded, so its resource lookups and
                // formatting run only for open rows.
                if (expanded) {
                    ExpandedContent(exerciseSessionData, heartRateZones, onUploadClick, adjustSessionList)
                }
            }
        }
    )
}

/**
 * Session header: a type icon, then a column with the bold name, a row of three icon values and
 * the start date. Missing numeric values show as "-".
 */
@Composable
fun HeaderContent(
    exerciseType: Int,
    startDate: String,
    startTime: String,
    calories: Double?,
    heartRate: Long?,
    name: String
) {
    val textColor = colorResource(R.color.text_primary)
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Icon for the Health Connect exercise type
        val iconRes = when (exerciseType) {
            // Only the listed type numbers get their own drawable. For example, 56 selects
            // exercise_running, and any value not listed here selects exercise_other.
            5 -> R.drawable.exercise_basketball
            8 -> R.drawable.exercise_biking
            56 -> R.drawable.exercise_running
            64 -> R.drawable.exercise_soccer
            74 -> R.drawable.exercise_swimming
            79 -> R.drawable.exercise_walking
            70 -> R.drawable.exercise_strength_training
            71 -> R.drawable.exercise_stretching
            else -> R.drawable.exercise_other
        }
        // The icon is tinted with the text colour so it matches the text. Its null
        // contentDescription makes accessibility services skip it.
        Image(
            painter = painterResource(iconRes),
            contentDescription = null,
            colorFilter = ColorFilter.tint(textColor),
        )

        // weight(1f) gives this column all width left after the icon, so long names ellipsize
        // instead of overflowing.
        Column(
            modifier = Modifier.fillMaxWidth().weight(1f).padding(start = 16.dp, end = 12.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = name,
                color = textColor,
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.subtitle1,
            )

            // SpaceBetween pins the first value to the start and the last to the end, and centres
            // the middle value in the remaining space.
            Row(
                modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                ExerciseSessionValueWithIcon(
                    text = startTime,
                    icon = R.drawable.ic_time
                )

                // The kilometre value is formatted with the distance format string through
                // String.format, which uses the default locale. A null value shows as "-".
                ExerciseSessionValueWithIcon(
                    text = calories?.let { String.format(stringResource(R.string.exercise_distance_format), it) } ?: "-",
                    icon = R.drawable.ic_calories
                )

                // heartRate is a Long, so the bpm format string must contain a specifier that
                // accepts a Long, or String.format throws.
                ExerciseSessionValueWithIcon(
                    text = heartRate?.let { String.format(stringResource(R.string.exercise_bpm_format), it) } ?: "-",
                    icon = R.drawable.ic_heart
                )
            }

            Text(
                text = startDate,
                color = textColor,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.caption,
            )
        }
    }
}

/**
 * Icon and text with a 4dp gap between them. The caller's modifier goes to the outer row only.
 */
@Composable
fun ExerciseSessionValueWithIcon(
    modifier: Modifier = Modifier,
    text: String,
    @DrawableRes icon: Int
) {
    val textColor = colorResource(R.color.text_primary)
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = painterResource(icon),
            contentDescription = null,
            colorFilter = ColorFilter.tint(textColor),
        )
        Text(
            text = text,
            color = textColor,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.caption,
        )
    }
}

/**
 * Expanded part of a row: a divider, five detail lines, the zone table and the upload/adjust
 * buttons. The divider and the outer Column are emitted as siblings into the caller's Column, so
 * they stack under the header.
 */
@Composable
fun ExpandedContent(
    exerciseSessionData: HealthSessionData,
    heartRateZones: List<HeartRateZone>,
    onUploadClick: (HealthSessionData) -> Unit,
    adjustSessionList: () -> Unit
) {
    HorizontalDivider(
        modifier = Modifier
            .padding(horizontal = 6.dp)
            .padding(top = 6.dp, bottom = 6.dp)
            .fillMaxWidth()
            .height(1.dp),
        color = colorResource(R.color.divider)
    )

    Column {
        // Value Rows
        Column(modifier = Modifier.padding(horizontal = 12.dp).padding(top = 12.dp)) {
            // The duration is passed as whole seconds to formatHoursAndMinutes with the current
            // context. A null duration shows as "-".
            ExerciseDetailsLine(
                title = stringResource(R.string.exercise_duration),
                value = exerciseSessionData.duration?.seconds?.let {
                    HealthSessionData.formatHoursAndMinutes(it, LocalContext.current)
                } ?: "-"
            )
            ExerciseDetailsLine(
                title = stringResource(R.string.exercise_distance),
                value = exerciseSessionData.distance?.inKilometers?.let {
                    String.format(stringResource(R.string.exercise_distance_format), it)
                } ?: "-"
            )
            ExerciseDetailsLine(
                title = stringResource(R.string.exercise_max_heart_rate),
                value = exerciseSessionData.maxHeartRate?.let {
                    String.format(stringResource(R.string.exercise_bpm_format), it)
                } ?: "-"
            )
            ExerciseDetailsLine(
                title = stringResource(R.string.exercise_average_heart_rate),
                value = exerciseSessionData.averageHeartRate?.let {
                    String.format(stringResource(R.string.exercise_bpm_format), it)
                } ?: "-"
            )
            // A speed of exactly 0.0 km/h counts as missing. For example, 0.0 and null both show
            // "-", while 12.5 is formatted with the speed format.
            ExerciseDetailsLine(
                title = stringResource(R.string.exercise_average_speed),
                value = exerciseSessionData.averageSpeed?.inKilometersPerHour?.let {
                    if (it == 0.0) "-" else String.format(stringResource(R.string.exercise_speed_format), it)
                } ?: "-"
            )

            // The durations map and weightedZoneData are passed as the table's two value columns.
            // The table draws nothing when neither map holds a non-zero value.
            ExerciseHeartRateZoneResults(
                heartRateZones = heartRateZones,
                durations = exerciseSessionData.heartRateZoneDurations,
                caloriesBurnt = exerciseSessionData.weightedZoneData
            )
        }

        // Upload & Adjust Buttons
        Box(modifier = Modifier.fillMaxWidth()) {
            // The whole data object of this row is handed to onUploadClick. In the list, that
            // persists the data and then closes the dialog.
            EventListTextButton(
                modifier = Modifier.align(Alignment.BottomStart),
                text = LocalContext.current.getString(R.string.exercise_upload),
                onClick = { onUploadClick(exerciseSessionData) }
            )
            // Adjust calls the same callback that a row click calls, but it leaves the expanded
            // flag unchanged.
            EventListTextButton(
                modifier = Modifier.align(Alignment.BottomEnd),
                text = LocalContext.current.getString(R.string.exercise_adjust),
                onClick = { adjustSessionList() }
            )
        }
    }
}

/**
 * A header line with its text at the start and an info icon at the end, both centred vertically in
 * the parent. Only the icon button reacts to onClick.
 */
@Composable
fun ExerciseSessionListHeader(
    modifier: Modifier = Modifier,
    headerText: String,
    onClick: () -> Unit,
) {
    val textColor = colorResource(R.color.text_primary)
    ConstraintLayout(
        modifier = modifier.fillMaxWidth(),
    ) {
        val (header, button) = createRefs()

        Text(
            text = headerText,
            modifier = Modifier.constrainAs(header) {
                start.linkTo(parent.start)
                centerVerticallyTo(parent)
            },
            color = textColor,
            style = MaterialTheme.typography.subtitle1
        )

        IconButton(
            onClick = onClick,
            modifier = Modifier.constrainAs(button) {
                end.linkTo(parent.end)
                centerVerticallyTo(parent)
            }
        ) {
            Icon(imageVector = Icons.Outlined.Info, contentDescription = null, tint = textColor)
        }
    }
}

/**
 * Zone table: a bold title row, then one row per zone in ascending id order. For example,
 * durations {"a":0} with an empty second map returns early, while durations {"a":120} shows the
 * table.
 */
@Composable
fun ExerciseHeartRateZoneResults(
    modifier: Modifier = Modifier,
    heartRateZones: List<HeartRateZone>,
    durations: Map<String, Long> = emptyMap(),
    caloriesBurnt: Map<String, Double> = emptyMap(),
) {
    // Nothing to show when there is no non-zero zone value
    val hasResults = (durations.isNotEmpty() || caloriesBurnt.isNotEmpty()) &&
        (durations.values.any { it != 0L } || caloriesBurnt.values.any { it != 0.0 })
    if (!hasResults) {
        return
    }

    val textColor = colorResource(R.color.text_primary)
    val sortedZones = heartRateZones.sortedBy { it.id }
    Column(modifier = Modifier.padding(horizontal = 6.dp).padding(top = 6.dp)) {
        // The caller's modifier is applied to the title row and again to each zone row, so any
        // padding it carries repeats on every row.
        Row(
            modifier = modifier.fillMaxWidth().padding(vertical = 4.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(R.string.exercise_zone),
                color = textColor,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Start,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.body2,
            )

            Text(
                text = stringResource(R.string.exercise_duration),
                color = textColor,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Start,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.body2,
            )

            Text(
                text = stringResource(R.string.exercise_distance),
                color = textColor,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Start,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.body2,
            )
        }

        // The number shown is the zone's position in the sorted list plus one, not its id, so the
        // zone with the lowest id always shows "1".
        sortedZones.forEachIndexed { index, heartRateZone ->
            Row(
                modifier = modifier.fillMaxWidth().padding(vertical = 4.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = (index + 1).toString(),
                    modifier = Modifier.widthIn(min = 30.dp),
                    color = textColor,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.body2,
                )

                // A zone missing from durations draws neither the duration nor the second value,
                // so its row holds only the number.
                val zoneTime = durations[heartRateZone.id]
                if (zoneTime != null) {
                    Text(
                        text = HealthSessionData.formatHoursAndMinutes(zoneTime, LocalContext.current),
                        color = textColor,
                        textAlign = TextAlign.Start,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = MaterialTheme.typography.body2,
                    )
                }

                // Values come from the second map and use the distance format. A zone that has a
                // duration but no entry in this map shows "-".
                val calBurntText = caloriesBurnt[heartRateZone.id]?.let {
                    String.format(stringResource(R.string.exercise_distance_format), it)
                } ?: "-"

                if (zoneTime != null) {
                    Text(
                        text = calBurntText,
                        color = textColor,
                        textAlign = TextAlign.Start,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = MaterialTheme.typography.body2,
                    )
                }
            }
        }
    }
}

/**
 * No-sessions dialog with a close button and a message. Back press, a tap outside and the close
 * button all call onDismiss. The properties are remembered, so recompositions reuse the same
 * object.
 */
@Composable
fun ExerciseNoSessions(onDismiss: () -> Unit) {
    val textColor = colorResource(R.color.text_primary)
    val properties = remember {
        DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = true,
            usePlatformDefaultWidth = true
        )
    }

    Dialog(
        onDismissRequest = { onDismiss() },
        properties = properties
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            IconButton(onClick = onDismiss) {
                Icon(imageVector = Icons.Filled.Close, contentDescription = null, tint = textColor)
            }

            Text(
                text = stringResource(com.sap.sports.teamone.R.string.health_connect_no_sessions),
                color = textColor,
                style = MaterialTheme.typography.body2,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(24.dp)
            )
        }
    }
}

/**
 * Scrollable list of session rows whose data is loaded asynchronously. Rows stay hidden until
 * their data arrives, and their header values and details then come from the loaded
 * HealthSessionData.
 */
@Composable
fun ExerciseSessionAnimatedList(
    modifier: Modifier = Modifier,
    sessionsList: List<ExerciseSessionRecord>,  // Read Sessions List
    heartRateZones: List<HeartRateZone>,
    readSessionData: suspend (ExerciseSessionRecord) -> HealthSessionData?,
    persistPerformanceData: (List<HealthSessionData>) -> Unit,
    onDismiss: () -> Unit,
) {
    val isExpanded = remember { mutableStateOf<String?>(null) }
    // This scope belongs to the composition, so an upload coroutine still running is cancelled
    // when the list leaves composition.
    val scope = rememberCoroutineScope()

    // Remembered without keys, so the wrapper list is built once from the first sessionsList seen
    // and is kept across recompositions.
    val uiSessionsList = remember {
        sessionsList.mapTo(ArrayList()) { UiSessionData(it) }
    }

    // Runs on first composition and again whenever sessionsList changes. Reads happen one after
    // another in list order, each awaited before the next. A null result is stored as EMPTY, which
    // keeps that row hidden.
    LaunchedEffect(sessionsList) {
        uiSessionsList.forEach { uiSession ->
            uiSession.sessionData.value = readSessionData(uiSession.session) ?: HealthSessionData.EMPTY
        }
    }

    LazyColumn(
        modifier = modifier,
        contentPadding = PaddingValues(vertical = 20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Rows are driven by the wrapper list, not by sessionsList directly.
        items(uiSessionsList) { sessionDetails ->
            val record = sessionDetails.session
            // A session whose data is still unread (EMPTY), or whose read returned null or failed,
            // takes no row at all. The row reads the sessionData state, so it appears as soon as
            // the read has stored its data.
            val exerciseSessionData = sessionDetails.sessionData.value.takeIf { it != HealthSessionData.EMPTY } ?: return@items
            // The record's start instant is shown in the device time zone. The date uses the
            // medium localized style and the time uses the short localized style.
            val startDateTime = record.startTime.atZone(ZoneId.systemDefault())

            ExerciseExpandableSessionItem(
                exerciseType = record.exerciseType,
                startDate = startDateTime.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)),
                startTime = startDateTime.format(DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT)),
                name = record.title ?: "",
                exerciseSessionData = exerciseSessionData,
                heartRateZones = heartRateZones,
                onUploadClick = { sessionData ->
                    scope.launch {
                        persistPerformanceData(listOf(sessionData))
                        onDismiss()
                    }
                },
                adjustSessionList = {
                    isExpanded.value = record.metadata.id
                }
            )
        }
    }
}

/**
 * Entry point. An empty record list opens only the no-sessions dialog. Any other size opens the
 * list dialog, which reads each session itself. onDismiss defaults to doing nothing.
 */
@Composable
fun ExerciseSessionScreen(
    sessionsList: List<ExerciseSessionRecord>,
    eventListItem: EventListItem,
    heartRateZones: List<HeartRateZone>,
    readSessionData: suspend (ExerciseSessionRecord) -> HealthSessionData?,
    persistPerformanceData: (sessionList: List<HealthSessionData>) -> Unit,
    onDismiss: () -> Unit = {},
) {
    when {
        sessionsList.size == 0 -> ExerciseNoSessions(onDismiss = onDismiss)
        else -> ExerciseSessionListScreen(
            eventListItem = eventListItem,
            sessionsList = sessionsList,
            heartRateZones = heartRateZones,
            readSessionData = readSessionData,
            persistPerformanceData = persistPerformanceData,
            onDismiss = onDismiss
        )
    }
}

/**
 * List dialog for one event. A separate remembered flag decides whether the heart rate zones
 * dialog is composed next to it.
 */
@Composable
fun ExerciseSessionListScreen(
    modifier: Modifier = Modifier,
    eventListItem: EventListItem,
    sessionsList: List<ExerciseSessionRecord>,
    heartRateZones: List<HeartRateZone>,
    readSessionData: suspend (ExerciseSessionRecord) -> HealthSessionData?,
    persistPerformanceData: (sessionList: List<HealthSessionData>) -> Unit,
    onDismiss: () -> Unit
) {
    val properties = remember {
        DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = true,
            usePlatformDefaultWidth = true
        )
    }

    val isHeartRateZonesVisible = remember { mutableStateOf(false) }
    val initialHeaderText = stringResource(R.string.exercise_list_header)
    val headerText = remember { mutableStateOf(initialHeaderText) }

    // The zones dialog is composed only while the flag is true. Its own dismiss clears the flag,
    // and the list dialog stays open throughout.
    if (isHeartRateZonesVisible.value) {
        ExerciseHeartRateZones(
            heartRateZones = heartRateZones,
            onDismiss = {
                isHeartRateZonesVisible.value = false
            }
        )
    }

    // Back press, a tap outside and the back button at the bottom all end in onDismiss.
    Dialog(
        onDismissRequest = { onDismiss() },
        properties = properties
    ) {
        // A card with the training's event above its sessions, and a back button below them.
        Column(
            modifier = modifier
                .padding(16.dp)
                .clip(RoundedCornerShape(16.dp))
                .background(colorResource(R.color.color_background_white)),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The event is shown for display only: no click action and no upload action.
            EventListItemSingleDay(
                modifier = Modifier.padding(16.dp),
                eventName = eventListItem.eventName ?: "",
                eventStartTime = CachedDateFormatter.formatTime(eventListItem.eventDateFromTimestamp),
                eventEndTime = CachedDateFormatter.formatTime(eventListItem.eventDateToTimestamp),
                isFirstDay = true,
                eventColor = eventTypeColor(eventListItem.categoryId)
            )
            // The info button only sets the flag. Showing the zones dialog happens on the next
            // recomposition through the check above.
            ExerciseSessionListHeader(
                modifier = Modifier.padding(horizontal = 16.dp),
                headerText = headerText.value,
                onClick = { isHeartRateZonesVisible.value = true }
            )
            HorizontalDivider(
                modifier = Modifier.padding(horizontal = 20.dp).fillMaxWidth(),
                color = colorResource(R.color.color_background_light_blue)
            )
            // weight(1f, fill = false) measures the list after the other children and lets it
            // shrink to its content. A long list therefore scrolls within the remaining height,
            // and the back button stays visible below it.
            ExerciseSessionAnimatedList(
                modifier = Modifier.padding(horizontal = 16.dp).weight(1f, fill = false),
                sessionsList = sessionsList,
                heartRateZones = heartRateZones,
                readSessionData = readSessionData,
                persistPerformanceData = persistPerformanceData,
                onDismiss = onDismiss
            )
            // The back button is right-aligned with 12dp of end padding and closes the dialog
            // through onDismiss.
            Box(modifier = Modifier.fillMaxWidth()) {
                EventListTextButton(
                    modifier = Modifier.padding(end = 12.dp).align(Alignment.CenterEnd),
                    text = stringResource(R.string.event_detail_back_button_text),
                    onClick = onDismiss
                )
            }
        }
    }
}
