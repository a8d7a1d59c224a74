/*
 * Draws a scrolling list of events grouped by day: each pair in groupedItems becomes a sticky date
 * header followed by one row per event, with the row's composable chosen by the event's type. The
 * caller owns the LazyListState and the list watches it in two ways: closeTopViewsOnScroll fires
 * once when scrolling starts, and updateActionBarTitleViaFlatIndex receives the first visible
 * index whenever it changes. That index is flat and counts headers as well as events. For example,
 * groups of 2 and 3 events occupy indices 0 (header), 1–2, 3 (header) and 4–6. Taps go back to the
 * caller through openUrlIntent or showExerciseSessionDialog.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.list

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import colors.eventTypeColor
import com.sap.sports.teamone.R
import com.sap.sports.teamone.v2.eventList.enums.EventListItemType
import com.sap.sports.teamone.v2.healthConnect.UploadedTraining
import com.sap.sports.teamone.v2.ui.compose.eventList.items.EventListHeaderItem
import com.sap.sports.teamone.v2.ui.compose.eventList.items.EventListHeaderItemToday
import com.sap.sports.teamone.v2.ui.compose.eventList.items.EventListItemAllDay
import com.sap.sports.teamone.v2.ui.compose.eventList.items.EventListItemCrossDay
import com.sap.sports.teamone.v2.ui.compose.eventList.items.EventListItemEmptyToday
import com.sap.sports.teamone.v2.ui.compose.eventList.items.EventListItemSingleDay
import app.eventlist.data.EventListItem
import app.format.CachedDateFormatter
import kotlinx.coroutines.flow.distinctUntilChanged
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

/**
 * The opt-in is required because stickyHeader is an experimental foundation API.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun GroupedEventList(
    listState: LazyListState,
    closeTopViewsOnScroll: () -> Unit,
    groupedItems: List<Pair<Long, List<EventListItem>>>,
    uploadedTrainingIds: List<UploadedTraining>,
    openUrlIntent: (String) -> Unit,
    getCalendarNames: (List<Long>) -> List<String>,
    healthConnectUploadIsEnabled: Boolean,
    showExerciseSessionDialog: (EventListItem) -> Unit,
    updateActionBarTitleViaFlatIndex: (Int) -> Unit,
) {

    // 1. Scroll Tracking
    val isUserScrollInProgress by remember {
        // derivedStateOf makes the remembered value change only when scrolling starts or stops, so
        // the effect below relaunches at those moments and not on every scroll frame;
        // isScrollInProgress is also true during flings and programmatic scrolls.
        derivedStateOf { listState.isScrollInProgress }
    }

    // 2. Scroll Tracking Side Effect
    LaunchedEffect(isUserScrollInProgress) {
        // When the flag turns back to false the relaunched effect does nothing, so the callback
        // runs once per scroll, at its start.
        if (isUserScrollInProgress) {
            closeTopViewsOnScroll()
        }
    }

    // Keyed on Unit, this collector starts once and runs while the list stays composed, calling
    // the callback it captured in the first composition; snapshotFlow emits the current index
    // first, so the title is set before any scroll.
    LaunchedEffect(Unit) {
        // Observe the flat index and update the ActionBar title
        snapshotFlow { listState.firstVisibleItemIndex }
            .distinctUntilChanged()
            .collect { updateActionBarTitleViaFlatIndex(it) }
    }

    // Each group adds 1 + items.size entries to the lazy list, and the flat index reported above
    // counts them in that order.
    LazyColumn(state = listState) {
        // LocalDate.now() also uses the system default zone, so both sides of the today comparison
        // use the same zone.
        groupedItems.forEach { (date, items) ->
            val isToday = Instant.ofEpochMilli(date)
                .atZone(ZoneId.systemDefault())
                .toLocalDate() == LocalDate.now()

            // The header is compared with today's date using the device's default time zone, so a
            // date near midnight can land on a different day on devices in other zones. Keyed by its
            // day, the header keeps the list's place when the events are loaded again (the items'
            // ids are new with each load).
            stickyHeader(key = date) {
                // Other days get a fixed 56dp header with 2dp below it, while today's header sizes
                // to its content with 20dp above and 12dp below; both show the same formatted
                // date.
                if (!isToday) EventListHeaderItem(
                    headerText = CachedDateFormatter.formatDateTime2(date),
                    modifier = Modifier.height(56.dp).padding(bottom = 2.dp)
                )
                else EventListHeaderItemToday(
                    headerText = CachedDateFormatter.formatDateTime2(date),
                    modifier = Modifier.padding(bottom = 12.dp, top = 20.dp)
                )
            }

            // Lazy list keys must be unique across the whole column, header day values included,
            // or the list throws; index counts within this day only, so it is 0 for the first
            // event under each header.
            itemsIndexed(
                items, key = { _, item -> item.id }) { index, item ->
                Box(modifier = Modifier.padding(horizontal = 16.dp).padding(bottom = 8.dp)) {
                    // The first event of each day gets no spacer, because index restarts at 0 in
                    // every group.
                    if (index > 0) Spacer(modifier = Modifier.height(8.dp))

                    // The names are looked up again on every recomposition of the row, because the
                    // result is not remembered.
                    val calendarNames = getCalendarNames(item.calendarIds)

                    // Types not listed here fall to else and leave only the padded empty box.
                    when (item.eventListItemType) {
                        EventListItemType.ALL_DAY -> {
                            // A null url gives the row no select callback; otherwise the callback
                            // opens that url.
                            EventListItemAllDay(
                                eventName = item.eventName ?: "",
                                teams = calendarNames,
                                eventColor = eventTypeColor(item.categoryId),
                                eventLocation = item.eventLocation,
                                // A day of a multi-day event names the whole span.
                                dateRange = if (item.currentCrossDay != 0 && item.crossDayCounter != 0) {
                                    // For example, a plain one-day all-day event has both counters
                                    // at 0 and gets no range.
                                    CachedDateFormatter.formatDateRange(item.eventDateFromTimestamp, item.eventDateToTimestamp)
                                } else null,
                                onEventSelect = item.url.takeIf { it != null }
                                    ?.let { url -> { openUrlIntent(url) } },
                            )
                        }

                        // Birthdays are never clickable and show no category or time details.
                        EventListItemType.BIRTHDAY -> {
                            // Unlike ALL_DAY, no location or date range is passed, and the
                            // birthday icon is set.
                            EventListItemAllDay(
                                eventName = item.eventName ?: "",
                                eventIcon = R.drawable.icon_birthday,
                                teams = calendarNames,
                                eventColor = eventTypeColor(item.categoryId),
                                onEventSelect = null
                            )
                        }

                        EventListItemType.SINGLE_DAY -> {
                            // isFirstDay is always true here, because a single-day event has no
                            // later days.
                            EventListItemSingleDay(
                                eventName = item.eventName ?: "",
                                teams = calendarNames,
                                eventStartTime = CachedDateFormatter.formatTime(item.eventDateFromTimestamp),
                                eventEndTime = CachedDateFormatter.formatTime(item.eventDateToTimestamp),
                                isFirstDay = true,
                                eventColor = eventTypeColor(item.categoryId),
                                eventLocation = item.eventLocation,
                                timeUndetermined = item.timeUndetermined,
                                onEventSelect = item.url.takeIf { it != null }
                                    ?.let { url -> { openUrlIntent(url) } },
                                onJoinMeeting = if (healthConnectUploadIsEnabled && item.categoryId == "TRAINING" && item.eventDateFromTimestamp <= System.currentTimeMillis() && item.eventDateFromTimestamp >= System.currentTimeMillis() - 1000 * 60 * 60 * 24 * 14) {
                                    {
                                        // The dialog receives the whole item, not just its id.
                                        showExerciseSessionDialog(item)
                                    }
                                } else {
                                    // The training action is offered only for TRAINING events that
                                    // started within the last 14 days (1000·60·60·24·14 =
                                    // 1,209,600,000 ms, which fits in an Int). For example, an
                                    // event that started 3 days ago qualifies, but one that
                                    // started 15 days ago or starts tomorrow does not.
                                    null
                                },
                                isAttending = if (healthConnectUploadIsEnabled && item.categoryId == "TRAINING" && item.eventDateFromTimestamp <= System.currentTimeMillis() && item.eventDateFromTimestamp >= System.currentTimeMillis() - 1000 * 60 * 60 * 24 * 14) {
                                    // Outside that same window isAttending is false even if the
                                    // training was uploaded; contains relies on UploadedTraining's
                                    // equals to match the event id.
                                    uploadedTrainingIds.contains(UploadedTraining(item.eventId ?: ""))
                                } else false
                            )
                        }

                        EventListItemType.CROSS_DAY -> {
                            // The description is a time range, and formatTime ignores its first
                            // argument and formats only the timestamp.
                            EventListItemCrossDay(
                                eventName = item.eventName ?: "",
                                teams = calendarNames,
                                eventColor = eventTypeColor(item.categoryId),
                                eventLocation = item.eventLocation,
                                eventStartDateDescription = CachedDateFormatter.formatTimeRange(item.eventDateFromTimestamp, item.eventDateToTimestamp),
                                onEventSelect = item.url.takeIf { it != null }
                                    ?.let { url -> { openUrlIntent(url) } },
                                eventStartTime = item.eventDateFromTimestamp,
                                eventEndTime = item.eventDateToTimestamp,
                                dayEvent = item.currentCrossDay,
                                dayEndEvent = item.crossDayCounter,
                                formatTime = { _, time -> CachedDateFormatter.formatTime(time) },
                            )
                        }

                        // The all-day span shows a date range, while the timed span shows a time
                        // range.
                        EventListItemType.CROSS_ALL_DAY -> {
                            // The day position (currentCrossDay) and total (crossDayCounter) are
                            // passed through unchanged, as for CROSS_DAY.
                            EventListItemCrossDay(
                                eventName = item.eventName ?: "",
                                teams = calendarNames,
                                eventColor = eventTypeColor(item.categoryId),
                                eventLocation = item.eventLocation,
                                isAllDay = true,
                                eventStartDateDescription = CachedDateFormatter.formatDateRange(item.eventDateFromTimestamp, item.eventDateToTimestamp),
                                onEventSelect = item.url.takeIf { it != null }
                                    ?.let { url -> { openUrlIntent(url) } },
                                eventStartTime = item.eventDateFromTimestamp,
                                eventEndTime = item.eventDateToTimestamp,
                                dayEvent = item.currentCrossDay,
                                dayEndEvent = item.crossDayCounter,
                                formatTime = { _, time -> CachedDateFormatter.formatTime(time) },
                            )
                        }

                        // This placeholder ignores every field of the item: it says that the day has no events.
                        EventListItemType.EMPTY_TODAY -> {
                            // The row is still keyed by item.id like the other types, so a
                            // placeholder item also needs a unique id.
                            EventListItemEmptyToday()
                        }

                        else -> Unit
                    }
                }
            }
        }
    }
}
