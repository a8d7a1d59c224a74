/*
 * Shows a day-grouped event list and the screens leading to it. EventListStartScreen picks what to
 * show from the model's calendar integration state: the event list when it is ACTIVE, otherwise a
 * permission flow or an account message. EvenListScreen observes the model's grouped events, which
 * pair each day timestamp with that day's items, and stacks an optional filter bar, an animated
 * calendar and the grouped list, with a create control above them. The calendar, list and title
 * convert between group days and flat list rows (one header per group followed by its items)
 * through flatIndexOfGroup and groupOfFlatIndex. State values held by the model are read during
 * composition and decide what is drawn.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList

import app.account.AccountRecord

import app.sync.SyncManagerBase
import app.calendar.AccountUtils

import app.format.CachedDateFormatter
import app.eventlist.data.EventListItem

import kotlinx.coroutines.launch

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.preference.PreferenceManager

import com.sap.sports.teamone.R

import com.sap.sports.teamone.v2.eventList.enums.EventListCalendarIntegrationState
import com.sap.sports.teamone.v2.eventList.enums.EventListPermissionState
import com.sap.sports.teamone.v2.eventList.enums.EventListVisibleTopView

import com.sap.sports.teamone.v2.ui.compose.eventList.model.EventListModel
import com.sap.sports.teamone.v2.ui.compose.eventList.healthConnect.HealthConnectIntegrationDialog
import com.sap.sports.teamone.v2.ui.compose.eventList.healthConnect.exercises.ExerciseSessionScreen
import com.sap.sports.teamone.v2.ui.compose.eventList.categoryFilter.EventListFilter
import com.sap.sports.teamone.v2.ui.compose.eventList.createItem.createItemControl
import com.sap.sports.teamone.v2.ui.compose.eventList.calendarIntegration.EventListCalendarDialog
import com.sap.sports.teamone.v2.ui.compose.eventList.calendarIntegration.CalendarAccountMessage
import com.sap.sports.teamone.v2.ui.compose.eventList.calendarIntegration.CalendarPermissionContent
import com.sap.sports.teamone.v2.ui.compose.eventList.list.GroupedEventList
import com.sap.sports.teamone.v2.ui.compose.eventList.calendar.EventListCalendar
import com.sap.sports.teamone.v2.healthConnect.UploadedTraining

/**
 * Draws the model's grouped events with a health data session screen, filter bar, calendar and
 * create control around them. The list is blurred while the create menu is open, and the create
 * control is hidden when the network check finds no internet.
 */
@Composable
fun EvenListScreen(
    modifier: Modifier = Modifier,
    scrollToToday: Boolean,
    openUrlIntent: (String) -> Unit,
    collapseCalendarDrawable: () -> Unit,
    eventListModel: EventListModel,
    setScrollToToday: (Boolean) -> Unit
) {
    // Scroll jobs from the calendar callbacks run in this scope, which is cancelled when this
    // composable leaves composition.
    val coroutineScope = rememberCoroutineScope()
    // Saved across configuration changes, so an expanded filter stays expanded after recreation;
    // scrolling the list collapses it again.
    val categoryFilterIsExpanded = rememberSaveable { mutableStateOf(false) }
    // Null until the LiveData delivers its first value; while it is null or empty, nothing is
    // drawn in the list area.
    val currentEvents by eventListModel.groupedEvents.observeAsState()
    // Lets the closeTopViewsOnScroll callback read the current top view even if the list still
    // holds an older copy of that lambda.
    val visibleTopView = rememberUpdatedState(eventListModel.visibleTopView.value)

    // Whether the create menu is open.
    val expandedCalendar = eventListModel.menuActionRequested

    // Starts false, so the create control stays hidden until the one-time check in
    // rememberIsNetworkAvailable has run.
    val hasNetworkAccess by rememberIsNetworkAvailable()

    // Plain remember rather than rememberSaveable, so an open session screen is closed when the
    // activity is recreated.
    var sessionScreenStateOpened by remember { mutableStateOf(false) }

    // Runs on every recomposition while the session screen is open, so readExerciseSessions is
    // called again each time this function recomposes, not once per opening.
    with(eventListModel.healthConnectModel) {
        // The flag and lastRequest are set together when an item's upload icon is tapped, and both
        // must hold for the screen to show.
        if (sessionScreenStateOpened && lastRequest != null) {
            // Local copy so the range calls below see a non-null value.
            val selectedItem = lastRequest!!
            // Only sessions inside the event's from and to timestamps are read, so the screen
            // offers just the sessions that fall in the event's time.
            readExerciseSessions(
                selectedItem.eventDateFromTimestamp,
                selectedItem.eventDateToTimestamp
            )
            // Dismissing clears both the flag and lastRequest, so the next tap on an upload icon
            // starts from a new request.
            ExerciseSessionScreen(
                sessionsList = exerciseSessions.value,
                eventListItem = selectedItem,
                heartRateZones = heartRateZones,
                readSessionData = { session -> readSessionData(session) },
                persistPerformanceData = { sessionList -> persistPerformanceData(sessionList) },
                onDismiss = {
                    sessionScreenStateOpened = false
                    eventListModel.healthConnectModel.lastRequest = null
                }
            )
        }
    }

    // The blurred content is drawn first and the create control after it, so the control sits
    // above the list.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(colorResource(R.color.background_screen))
    ) {
        // The list is blurred while the create menu is open
        Box(modifier = Modifier.fillMaxSize().blur(if (expandedCalendar.value) 16.dp else 0.dp)) {
            currentEvents?.let { currentEventsNotNull ->
                if (currentEventsNotNull.isNotEmpty()) {
                    // Start the list at today's entry, or at the top if today is not in the list
                    val lastSelectedDayPosition = rememberLazyListState(
                        initialFirstVisibleItemIndex = run {
                            // Group keys are compared with this value using ==, so they must be
                            // day starts in the same form that
                            // CachedDateFormatter.startOfDayMillis returns.
                            val today = CachedDateFormatter.startOfDayMillis(System.currentTimeMillis())
                            // For groups of 2 and 3 items with today as the second day, the list
                            // opens at row 3. The initial index only applies when the state is
                            // first created, so later changes to the events do not move the list.
                            val indexOfDay = flatIndexOfGroup(currentEventsNotNull) { it == today }
                            if (indexOfDay > -1) indexOfDay else 0
                        }
                    )
                    // Assigned on every recomposition, so the model holds the same state object
                    // that the list scrolls with.
                    eventListModel.lazyListState = lastSelectedDayPosition
                    Column {
                        // The filter bar appears only when it is the selected top view and there
                        // is at least one category or calendar filter to show.
                        if (eventListModel.visibleTopView.value == EventListVisibleTopView.CATEGORY_FILTER &&
                            (eventListModel.categoryFilters.isNotEmpty() || eventListModel.calendarFilters.isNotEmpty())
                        ) {
                            EventListFilter(
                                Modifier.padding(start = 16.dp),
                                categoryFilterIsExpanded.value,
                                remember(categoryFilterIsExpanded) {
                                    { categoryFilterIsExpanded.value = !categoryFilterIsExpanded.value }
                                },
                                eventListModel.categoryFilters,
                                { category ->
                                    category.visibleState.value = !category.isVisible
                                    // Every filter change below, including both reset actions,
                                    // refilters the events and then emits the filter.
                                    eventListModel.filterEvents()
                                    eventListModel.emitFilter()
                                },
                                eventListModel.calendarFilters,
                                { calendar ->
                                    calendar.visibleState.value = !calendar.isVisible
                                    eventListModel.filterEvents()
                                    eventListModel.emitFilter()
                                },
                                {
                                    // Makes every category visible again and leaves calendar
                                    // filters unchanged; the next reset does the reverse.
                                    eventListModel.categoryFilters.forEach { it.visibleState.value = true }
                                    eventListModel.filterEvents()
                                    eventListModel.emitFilter()
                                },
                                {
                                    eventListModel.calendarFilters.forEach { it.visibleState.value = true }
                                    eventListModel.filterEvents()
                                    eventListModel.emitFilter()
                                }
                            )

                            Spacer(modifier = Modifier.height(3.dp))
                        }

                        // The calendar expands and shrinks vertically as the top view switches to
                        // or away from CALENDAR.
                        AnimatedVisibility(
                            visible = eventListModel.visibleTopView.value == EventListVisibleTopView.CALENDAR,
                            enter = expandVertically(),
                            exit = shrinkVertically()
                        ) {
                            EventListCalendar(
                                startTimestamp = currentEventsNotNull.first().first,
                                endTimestamp = currentEventsNotNull.last().first,
                                onDayClick = { day ->
                                    val index = flatIndexOfGroup(currentEventsNotNull) { it == day.timestamp }
                                    if (index > -1) {
                                        // Scrolls to the header of the tapped day and collapses
                                        // the calendar. A tapped day with no group does nothing.
                                        coroutineScope.launch { lastSelectedDayPosition.scrollToItem(index) }
                                        collapseCalendarDrawable()
                                    }
                                },
                                scrollListToTimestampMonth = { scrollList, timestamp ->
                                    val index = flatIndexOfGroup(currentEventsNotNull) { it >= timestamp }
                                    if (scrollList && index > -1) {
                                        coroutineScope.launch { lastSelectedDayPosition.scrollToItem(index) }
                                    }
                                },
                                scrollListToToday = { eventListModel.scrollToToday(true) },
                                openUpPageName = eventListModel.monthLabel.value ?: "",
                                selectedGroupDayTimestamps = currentEventsNotNull.map { it.first }.toSet(),
                                scrollToToday = scrollToToday,
                                setScrollToToday = setScrollToToday
                            )
                        }

                        // Uses the same list state as the calendar callbacks above, so scrolls
                        // started from the calendar move this list.
                        GroupedEventList(
                            listState = lastSelectedDayPosition,
                            closeTopViewsOnScroll = {
                                if (visibleTopView.value == EventListVisibleTopView.CALENDAR) {
                                    // Scrolling collapses the calendar only when it is the visible
                                    // top view, but always closes the expanded filter.
                                    collapseCalendarDrawable()
                                }
                                categoryFilterIsExpanded.value = false
                            },
                            groupedItems = currentEventsNotNull,
                            uploadedTrainingIds = eventListModel.healthConnectModel.sessions.filterIsInstance<UploadedTraining>(),
                            openUrlIntent = openUrlIntent,
                            getCalendarNames = { calendarIds ->
                                eventListModel.calendarFilters.filter { calendar -> calendarIds.any { id -> "$id" == "${calendar.calendarId}" } }.map { it.calendarName }
                            },
                            healthConnectUploadIsEnabled = eventListModel.healthConnectModel.uploadWorkoutAllowed,
                            showExerciseSessionDialog = { item ->
                                // The upload needs the integration active and permitted; until then the
                                // icon opens the integration dialog, which connects and asks for them.
                                with(eventListModel.healthConnectModel) {
                                    if (healthConnectActive.value && permissionsGranted.value) {
                                        lastRequest = item
                                        sessionScreenStateOpened = true
                                    } else {
                                        // This flag makes EventListStartScreen show
                                        // HealthConnectIntegrationDialog.
                                        permissionRequested.value = true
                                    }
                                }
                            },
                            updateActionBarTitleViaFlatIndex = { flatIndex ->
                                groupOfFlatIndex(currentEventsNotNull, flatIndex)?.let { eventListModel.updateMonthLabel(it) }
                            }
                        )
                    }
                }
            }
        }
        // The create control needs both create items and a passed network check.
        if (eventListModel.createItems.isNotEmpty() && hasNetworkAccess) {
            createItemControl(
                actions = eventListModel.createItems,
                isLayered = expandedCalendar.value,
                setExpanded = remember {
                    { expanded: Boolean -> expandedCalendar.value = expanded }
                },
                onActionClick = remember(openUrlIntent) {
                    { action ->
                        expandedCalendar.value = false
                        // The menu is closed before the action's path is opened.
                        openUrlIntent(action.path)
                    }
                }
            )
        }

        if (!hasNetworkAccess) {
            // Written during composition: when no network was found, the menu is closed and the
            // blur cleared, because the control that could close it is hidden.
            expandedCalendar.value = false
        }
    }
}

/**
 * Position in the list of the header of the first group whose day matches, counting one header
 * plus the items of every group before it; -1 when none matches.
 */
private fun flatIndexOfGroup(groups: List<Pair<Long, List<EventListItem>>>, matches: (Long) -> Boolean): Int {
    var flatIndex = 0
    for ((day, items) in groups) {
        if (matches(day)) return flatIndex
        // Each group takes one header row plus its items, so groups of 2 and 3 items start at rows
        // 0 and 3.
        flatIndex += 1 + items.size
    }
    return -1
}

/**
 * The day of the group that the list row at flatIndex (a header or an item) belongs to.
 */
private fun groupOfFlatIndex(groups: List<Pair<Long, List<EventListItem>>>, flatIndex: Int): Long? {
    var remaining = flatIndex
    for ((day, items) in groups) {
        // remaining counts rows after this group's header, so values 0 through items.size belong
        // to this group. For example, flatIndex 2 with a first group of 2 items is that group's
        // last item.
        if (remaining <= items.size) return day
        remaining -= 1 + items.size
    }
    // Reached for a row past the last group, or when there are no groups.
    return null
}

/**
 * Checks once, on first composition, whether the active network reports internet capability. The
 * result is not updated when connectivity changes later.
 */
@Composable
private fun rememberIsNetworkAvailable(): State<Boolean> {
    val context = LocalContext.current
    val isNetworkAvailable = remember { mutableStateOf(false) }
    LaunchedEffect(Unit) {
        // The safe cast and null-safe calls turn a missing service, active network or capabilities
        // into false at the next step, not an exception.
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val capabilities = connectivityManager?.getNetworkCapabilities(connectivityManager.activeNetwork)
        isNetworkAvailable.value = capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
    }
    return isNetworkAvailable
}

/**
 * Chooses between the event list and the calendar setup content from the model's integration
 * state. It also hosts the health data and calendar dialogs and the permission launcher that setup
 * uses.
 */
@Composable
fun EventListStartScreen(
    viewModel: EventListModel,
    account: AccountRecord,
    scrollToToday: Boolean,
    openUrlIntent: (String) -> Unit,
    openCalendar: () -> Unit,
    setCalendarDrawable: (Boolean) -> Unit,
    setMenuItemVisibility: (Boolean, Boolean) -> Unit,
    setScrollToToday: (Boolean) -> Unit,
    setOptionsBadge: () -> Unit
) {
    // derivedStateOf over the model's states, so these reads trigger recomposition when the
    // model's values change.
    val permissionState by remember { derivedStateOf { viewModel.permissionState.value } }
    val calendarIntegrationState by remember { derivedStateOf { viewModel.calendarIntegrationState.value } }
    val healthConnectModel = viewModel.healthConnectModel

    // Keyed on Unit, so EventListStartScreenEffect runs once each time this screen enters
    // composition, not on each recomposition.
    LaunchedEffect(Unit) { EventListStartScreenEffect(viewModel) }

    // The launcher is registered during composition; its result goes to
    // EventListStartScreenPermissionResult with the model and account.
    val requestMultiplePermission = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestMultiplePermissions(),
        onResult = EventListStartScreenPermissionResult(viewModel, account)
    )

    Box(modifier = Modifier.fillMaxSize()) {
        // Shown while permissionRequested is true, which the list's upload icon sets when the
        // integration is inactive or not permitted.
        if (healthConnectModel.permissionRequested.value) {
            HealthConnectIntegrationDialog(healthConnectModel)
        }

        // Always composed; dialogIsOpen decides visibility, and dismissing clears the model's
        // flag.
        EventListCalendarDialog(
            dialogIsOpen = viewModel.calendarDialogOpen.value,
            openCalendarApp = EventListStartScreenEnableCalendarAction(openCalendar, account, viewModel),
            onDismiss = { viewModel.calendarDialogOpen.value = false }
        )
        when (calendarIntegrationState) {
            EventListCalendarIntegrationState.ACTIVE -> {
                // Called on every recomposition of this branch; the menu items are visible only
                // while the integration is ACTIVE.
                setMenuItemVisibility(true, true)

                EvenListScreen(
                    scrollToToday = scrollToToday,
                    openUrlIntent = openUrlIntent,
                    collapseCalendarDrawable = remember(setCalendarDrawable) {
                        { setCalendarDrawable(false) }
                    },
                    eventListModel = viewModel,
                    setScrollToToday = setScrollToToday
                )
            }

            else -> {
                setMenuItemVisibility(false, false)

                val message = stringResource(R.string.calendar)
                // The value is compared before writing, so the label is set only when it differs
                // instead of being written on every recomposition.
                if (message != viewModel.monthLabel.value) {
                    viewModel.monthLabel.value = message
                }

                when {
                    // Until the sync was set up for the account the permission flow is shown; once it
                    // was turned off, the account is named.
                    !AccountUtils.isCalendarConfigured(account.accountId) -> {
                        // A DENIED state is passed both as the state itself and as the
                        // permissionDenied flag.
                        CalendarPermissionContent(
                            permissionState = permissionState,
                            permissionDenied = permissionState == EventListPermissionState.DENIED,
                            launchRequest = requestMultiplePermission,
                            openRequest = EventListStartScreenSetPermissionState(viewModel),
                            onPositiveButton = EventListStartScreenSyncAction(viewModel, account, setOptionsBadge)
                        )
                    }

                    else -> CalendarAccountMessage(
                        account.displayLabel,
                        account.personName
                    )
                }
            }
        }
    }
}

@Composable
fun EventListTextButton(
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues? = null,
    text: String,
    color: Color = colorResource(R.color.accent),
    onClick: () -> Unit
) {
    // contentPadding is passed only when given; otherwise TextButton uses its default padding.
    if (contentPadding != null) {
        TextButton(onClick = onClick, modifier = modifier, contentPadding = contentPadding) {
            Text(text = text, color = color)
        }
    } else {
        TextButton(onClick = onClick, modifier = modifier) {
            Text(text = text, color = color)
        }
    }
}
