/*
 * Composables that draw the rows of an event list: two kinds of section header, all-day, multi-day
 * and single-day event rows, and a placeholder for an empty today. Each event row puts a Row
 * inside EventListItemSurface, with a time badge on the left followed by EventListDetails. The
 * badge is given either a time string or a drawable id, never both. A row's onEventSelect goes to
 * the surface as its click handler, and whether it is null also sets showLeadingArrow in the
 * details. The composables keep no state; everything comes from parameters and colour or string
 * resources.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.items

import com.sap.sports.teamone.v2.ui.compose.eventList.items.parts.EventListItemSurface
import com.sap.sports.teamone.v2.ui.compose.eventList.items.parts.EventDetailUploadIcon
import com.sap.sports.teamone.v2.ui.compose.eventList.items.parts.EventListDetails
import com.sap.sports.teamone.v2.ui.compose.eventList.items.parts.EventListTimeBadgeBody
import com.sap.sports.teamone.v2.ui.compose.eventList.items.parts.NavigationIcon

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import com.sap.sports.teamone.R
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * A section header: a tab with a square left edge and rounded right corners, set at the bottom
 * start of a full-width strip.
 */
@Composable
fun EventListHeaderItem(headerText: String, modifier: Modifier = Modifier) {
    val textColor = colorResource(R.color.accent)
    // The outer Box takes the caller's modifier and fills the width. Its 8dp top and 2dp bottom
    // padding separate the header from the rows around it.
    Box(modifier = modifier
        .fillMaxWidth()
        .padding(top = 8.dp, bottom = 2.dp),
        contentAlignment = Alignment.BottomStart) {
        // The tab's shape is applied as a clip before the background, so the screen colour is
        // drawn only inside the rounded corners (6dp top end, 12dp bottom end).
        Box(modifier = Modifier
            .clip(RoundedCornerShape(topEnd = 6.dp, bottomEnd = 12.dp))
            .background(colorResource(R.color.background_screen))) {
            Text(text = headerText,
                modifier = Modifier
                    .padding(start = 16.dp, end = 8.dp)
                    .padding(vertical = 6.dp)
                    .align(Alignment.CenterStart),
                color = textColor,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.subtitle2)
        }
    }
}

/**
 * The header for today: the text sits inside a Surface with a 1dp accent-coloured border and 8dp
 * rounded corners.
 */
@Composable
fun EventListHeaderItemToday(headerText: String, modifier: Modifier = Modifier) {
    val textColor = colorResource(R.color.accent)
    val backgroundColor = colorResource(R.color.background_screen)
    // Modifier order matters here. The background comes before the clip, so it fills the box's
    // full rectangle. The clip and the 16dp start padding apply to what follows.
    Box(modifier = modifier
        .background(backgroundColor)
        .clip(RoundedCornerShape(8.dp))
        .padding(start = 16.dp)) {
        // The explicit 14sp fontSize overrides the size from the h2 style, because Text's own
        // parameters win over its style.
        Surface(modifier = Modifier.border(1.dp, textColor, RoundedCornerShape(8.dp)),
            color = backgroundColor,
            content = {
                Text(text = headerText, color = textColor, fontSize = 14.sp, style = MaterialTheme.typography.h2, modifier = Modifier.padding(top = 8.dp, bottom = 8.dp), textAlign = TextAlign.Center)
            })
    }
}

/**
 * All-day items show an icon in the badge (a clock, or the cake of a birthday) in place of a time; a day of a
 * multi-day event names its date range.
 */
@Composable
fun EventListItemAllDay(eventName: String,
                        eventIcon: Int? = null,
                        eventImg: String? = null,
                        isVaccination: Boolean = false,
                        teams: List<String> = emptyList(),
                        eventColor: Int? = null,
                        eventLocation: String? = null,
                        dateRange: String? = null,
                        onEventSelect: (() -> Unit)? = null) {
    EventListItemSurface(
        onClick = onEventSelect,
        content =
        @Composable {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // timeString is null, so the badge shows only the drawable. It falls back to
                // icon_clock when the caller gives no eventIcon.
                EventListTimeBadgeBody(badgeColorResource = eventColor, timeString = null,
                    textColor = colorResource(R.color.fab_background), drawableResourceId = eventIcon ?: R.drawable.icon_clock)
                // An empty location becomes null, the same as no location. dateRange fills the
                // info line and is null for a single all-day entry.
                EventListDetails(
                    modifier = Modifier
                        .padding(start = 4.dp, end = 4.dp, top = 3.dp, bottom = 3.dp)
                        .fillMaxWidth(),
                    infoText = dateRange,
                    eventName = eventName,
                    locationText = eventLocation?.ifEmpty { null },
                    metaLines = teams,
                    showLeadingArrow = onEventSelect != null
                )
            }
        }
    )
}

/**
 * One day of an event that spans several days. dayEvent is the day being drawn, and dayEndEvent is
 * the event's last day, counted from 1.
 */
@Composable
fun EventListItemCrossDay(
    modifier: Modifier = Modifier,
    eventStartDateDescription: String = "",
    eventStartTime: Long,
    eventEndTime: Long,
    eventName: String,
    dayEvent: Int,
    dayEndEvent: Int,
    eventIcon: String? = null,
    teams: List<String> = emptyList(),
    eventColor: Int? = null,
    eventLocation: String? = null,
    isAllDay: Boolean = false,
    isNavigable: Boolean = false,
    onEventSelect: (() -> Unit)? = null,
    formatTime: (date: Int, time: Long) -> String
) {
    EventListItemSurface(
        modifier = modifier,
        onClick = onEventSelect,
        content =
        @Composable {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // The first day shows the start time, the last day when it ends, the days between (and all-day
                // spans) an icon.
                val textColor = colorResource(R.color.fab_background)
                // Worked example with dayEndEvent = 3. Day 1 shows formatTime(1, eventStartTime).
                // Day 2 falls in 2..<3 and gets the icon. Day 3 gets the event_item_ends text.
                when {
                    // isAllDay takes precedence, so even day 1 of an all-day span shows the icon.
                    // If dayEndEvent is 2, the range 2..<2 is empty and day 2 goes to the ends
                    // branch.
                    dayEvent in 2..<dayEndEvent || isAllDay -> EventListTimeBadgeBody(eventColor, null, textColor, R.drawable.img_fifarank_medium_outer)
                    // Any dayEvent that is not 1 and not in the middle range (0, or from
                    // dayEndEvent upwards) falls to the else branch and shows the end time.
                    dayEvent == 1 -> EventListTimeBadgeBody(eventColor, formatTime(dayEvent, eventStartTime), textColor, null)
                    else -> EventListTimeBadgeBody(eventColor, stringResource(R.string.event_item_ends, formatTime(dayEndEvent, eventEndTime)), textColor, null)
                }
                // An empty eventStartDateDescription becomes null. The 24dp end padding keeps
                // space at the end of the row.
                EventListDetails(
                    modifier = Modifier.padding(end = 24.dp),
                    infoText = eventStartDateDescription.ifEmpty { null },
                    eventName = eventName,
                    locationText = eventLocation?.ifEmpty { null },
                    metaLines = teams,
                    showLeadingArrow = onEventSelect != null
                )
            }
            // NavigationIcon is emitted after the Row, directly in the surface's content, not
            // inside the Row.
            if (isNavigable) {
                NavigationIcon(showLeadingArrow = true, showTrailingArrow = true)
            }
        }
    )
}

@Composable
fun EventListItemSingleDay(modifier: Modifier = Modifier,
                           eventStartTime: String = "",
                           eventEndTime: String?,
                           eventName: String,
                           eventIcon: String? = null,
                           isFirstDay: Boolean,
                           teams: List<String> = emptyList(),
                           eventColor: Int? = null,
                           eventLocation: String? = null,
                           timeUndetermined: Boolean = false,
                           onEventSelect: (() -> Unit)? = null,
                           onJoinMeeting: (() -> Unit)? = null,
                           isAttending: Boolean = false) {
    EventListItemSurface(
        modifier = modifier,
        onClick = onEventSelect,
        content =
        @Composable {
            // Like the other rows, the badge takes eventColor and the fab_background text colour.
            Row(modifier = Modifier,
                verticalAlignment = Alignment.CenterVertically) {
                // An event whose time is not fixed yet shows an icon in place of its start time, and no time range.
                EventListTimeBadgeBody(eventColor, eventStartTime.takeUnless { timeUndetermined }, colorResource(R.color.fab_background),
                    if (timeUndetermined) R.drawable.ic_sort_alldayevent else null)
                // The info line appears only when an end time is given and the time is fixed. For
                // example, "10:00" and "11:30" give "10:00 – 11:30". weight(1f) lets the details
                // take the width left over, so the icon button stays at the row's end.
                EventListDetails(
                    modifier = Modifier.padding(end = 8.dp).weight(1f),
                    infoText = eventEndTime?.takeUnless { timeUndetermined }?.let { "$eventStartTime – $it" },
                    eventName = eventName,
                    locationText = eventLocation?.ifEmpty { null },
                    metaLines = teams,
                    showLeadingArrow = onEventSelect != null
                )
                // The upload action of a training, with the cloud icon telling whether its data
                // was uploaded already.
                if (onJoinMeeting != null) {
                    // The button is added only when onJoinMeeting is given. isAttending picks
                    // which upload icon is shown.
                    IconButton(onClick = onJoinMeeting) {
                        EventDetailUploadIcon(isUploaded = isAttending)
                    }
                }
            }
        }
    )
}

/**
 * Placeholder of a day without events (today's), 56dp high, saying that there are none.
 */
@Composable
fun EventListItemEmptyToday(modifier: Modifier = Modifier) {
    // The fixed 56dp height is appended to the caller's modifier. A height set earlier in the
    // caller's chain constrains first and wins. 0.dp is passed as EventListItemSurface's second
    // positional argument.
    EventListItemSurface(
        modifier.height(56.dp),
        0.dp,
        content = { ComposableSingletonsEventListItemEmptyTodayLambda1() }
    )
}
