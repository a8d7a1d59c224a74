/*
 * Holds the state of the event list screen: the loaded events, their day-grouped view, the
 * category and calendar filter chips, the search text, and the calendar-integration and top-bar
 * state. New data enters through setEventData, which replaces the events and rebuilds both chip
 * lists from the saved filter. It then reapplies filtering, search and the scroll to today, in
 * that order. filterEvents, search and regroupEvents each rewrite groupedEvents from the same
 * events list, so whichever runs last decides what the list shows. Chip changes reach the caller
 * only through emitFilter, and the companion object keeps one instance that every
 * getSharedInstance caller reuses.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.model

import android.text.format.DateUtils

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.sap.sports.teamone.v2.eventList.EventListFilter
import com.sap.sports.teamone.v2.eventList.enums.EventListCalendarIntegrationState
import com.sap.sports.teamone.v2.eventList.enums.EventListItemType
import com.sap.sports.teamone.v2.eventList.enums.EventListPermissionState
import com.sap.sports.teamone.v2.eventList.enums.EventListVisibleTopView
import com.sap.sports.teamone.v2.sync.CalendarSyncWorker
import com.sap.sports.teamone.v2.healthConnect.HealthConnectManager
import com.sap.sports.teamone.v2.actions.EventListAction

import app.account.AccountRecord
import app.calendar.AccountUtils
import app.format.CachedDateFormatter
import app.eventlist.data.CalendarEntry
import app.eventlist.data.CategoryFilter
import app.eventlist.data.EventListItem
import app.eventlist.data.EventListRetrieveData
import app.sync.SyncManagerBase
import app.util.DateUtils2
import com.sap.sports.mobile.android.persistence.BusinessObject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId

/**
 * The filter field holds the filter last reported through emitFilter. It is compared with the
 * visible chips so onFilterChanged fires only on a real change.
 */
class EventListModel(
    categories: LinkedHashMap<String, CategoryFilter>,
    filter: EventListFilter,
    onFilterChanged: (EventListFilter) -> Unit,
    sessionsSupplier: () -> Collection<Any>,
    resultCallback: (BusinessObject) -> Unit,
    createItems: List<EventListAction>,
    healthConnect: HealthConnectManager,
    visible: Boolean,
) : ViewModel() {
    private val categories = categories

    private var filter = filter

    private val onFilterChanged = onFilterChanged

    /**
     * Built once from the Health Connect arguments; getSharedInstance passes its
     * uploadWorkoutAllowed flag as visible.
     */
    val healthConnectModel = HealthConnectModel(
        healthConnect,
        sessionsSupplier,
        resultCallback,
        visible
    )

    /** The create items; the fragment replaces them when the "EventListAction" list syncs. */
    val createItems = mutableStateListOf(*createItems.toTypedArray())

    val isSearchActive = mutableStateOf(false)

    /**
     * Last text given to search; setEventData reruns it on new data while the search bar is open.
     */
    private var searchQuery: String = ""

    val monthLabel = MutableLiveData("")

    private val coroutineScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    val visibleTopView = mutableStateOf(EventListVisibleTopView.NONE)
    /** The create-item menu is open; the options menu's menu item opens it too. */
    val menuActionRequested = mutableStateOf(false)

    /**
     * The full, unfiltered list from the last setEventData, and the source for regrouping,
     * filtering and search.
     */
    private var events: List<EventListItem> = listOf()

    /**
     * Compared by equality in setEventData, so equal data delivered again is ignored.
     */
    private var eventData: EventListRetrieveData? = null

    /**
     * Formatted once from the current time when the model is built, and unchanged unless
     * reassigned.
     */
    var displayDate = DateUtils2.formatDateTime(System.currentTimeMillis())

    val isSyncing = mutableStateOf(false)

    val calendarDialogOpen = mutableStateOf(false)

    val permissionState = mutableStateOf(EventListPermissionState.INITIAL)

    /**
     * Assigned only in setEventData, so reading it before the first data arrives throws.
     */
    private lateinit var calendarMap: Map<Long, String>

    val calendarIntegrationState = mutableStateOf(EventListCalendarIntegrationState.INACTIVE)

    val categoryFilters = mutableStateListOf<CategoryFilter>()

    val calendarFilters = mutableStateListOf<CalendarEntry>()

    /**
     * Set from the list's UI; while it is null, scrollToToday computes an index but scrolls
     * nothing.
     */
    var lazyListState: LazyListState? = null

    /**
     * Null until the first data arrives, and fetchCalendarEventsCoroutine treats that null as
     * "nothing shown yet". Each pair is a day-start timestamp and that day's events.
     */
    val groupedEvents = MutableLiveData<List<Pair<Long, List<EventListItem>>>?>(null)

    init {
        // Marks the saved categories visible before any data loads; saved ids with no matching
        // category are skipped.
        filter.selectedCategories.forEach { categories[it]?.visibleState?.value = true }
    }

    /**
     * Does nothing unless AccountUtils.isEnabled is true. Otherwise it turns sync on for the
     * account, marks integration active, shows the empty-today placeholder and then starts the
     * background load.
     */
    fun enableCalendarSync(account: AccountRecord) {
        if (AccountUtils.isEnabled()) {
            val accountName = account.displayLabel
            val accountId = account.accountId
            AccountUtils.enableCalendarSync(accountId, accountName)
            CalendarSyncWorker.logMessage(accountId)
            setCalendarIntegrationState(EventListCalendarIntegrationState.ACTIVE)
            showEmptyToday()
            fetchCalendarEventsCoroutine(account)
            CalendarSyncWorker.logMessage(accountId)
        }
    }

    fun refreshCalendarState(account: AccountRecord) {
        if (!AccountUtils.isEnabled()) {
            setCalendarIntegrationState(EventListCalendarIntegrationState.INACTIVE)
            return
        }

        val accountId = account.accountId
        // Integration counts as active only when calendar sync is enabled for the account; a
        // calendar that is merely configured, or neither, gives inactive.
        if (AccountUtils.isCalendarSyncEnabled(accountId) || AccountUtils.isCalendarConfigured(accountId)) {
            if (AccountUtils.isCalendarSyncEnabled(accountId)) {
                setCalendarIntegrationState(EventListCalendarIntegrationState.ACTIVE)
            } else {
                setCalendarIntegrationState(EventListCalendarIntegrationState.INACTIVE)
            }
        } else {
            setCalendarIntegrationState(EventListCalendarIntegrationState.INACTIVE)
        }
    }

    fun fetchCalendarEventsCoroutine(account: AccountRecord) {
        // The placeholder is shown only before anything was grouped, so a later refresh keeps the
        // current list on screen while loading.
        if (groupedEvents.value == null) {
            showEmptyToday()
        }
        // Runs on the main dispatcher; the supervisor job keeps one failed fetch from cancelling
        // other launches in this scope.
        coroutineScope.launch {
            fetchCalendarEvents(account)
        }
    }

    fun regroupEvents() {
        // Shows every event, ignoring chips and search; groups follow the order in which each day
        // first appears in events.
        groupedEvents.value = events.groupBy { it.groupDay }.toList()
    }

    fun filterEvents() {
        // An empty set of visible ids on either side leaves that side unrestricted. With no chips
        // at all the result is empty, and the code falls through to regroupEvents.
        val filteredEvents = if (categoryFilters.isNotEmpty() || calendarFilters.isNotEmpty()) {
            val categoryIds = categoryFilters.filter { it.isVisible }.map { it.categoryId }.toHashSet()
            val calendarIds = calendarFilters.filter { it.isVisible }.map { it.calendarId }.toHashSet()
            events.filter { event ->
                val matchesCategory = categoryIds.isEmpty() || categoryIds.contains(event.categoryId)
                // An event passes the calendar check when any one of its calendar ids is visible.
                val matchesCalendar = calendarIds.isEmpty() || event.calendarIds.any { calendarIds.contains(it) }
                matchesCategory && matchesCalendar
            }
        } else {
            emptyList()
        }

        if (filteredEvents.isNotEmpty()) {
            // If no filtered event falls on today, an EMPTY_TODAY item at today's start is added
            // and the list resorted, so a today group always exists for scrollToToday. For
            // example, events on days 3 and 5 with today being day 4 give groups 3, 4, 5.
            val todayEvents = filteredEvents.filter { millis ->
                DateUtils.isToday(millis.groupDay)
            }
            if (todayEvents.isEmpty()) {
                val todayFiltersEvents = mutableListOf<EventListItem>().apply {
                    addAll(filteredEvents)
                    val nowMillis = System.currentTimeMillis()
                    val todayStartMillis = CachedDateFormatter.startOfDayMillis(nowMillis)
                    add(
                        EventListItem(
                            timeUndetermined = false,
                            eventListItemType = EventListItemType.EMPTY_TODAY,
                            eventId = "",
                            categoryId = "",
                            eventName = "",
                            groupDay = todayStartMillis,
                            eventDateFromTimestamp = nowMillis,
                            eventDateToTimestamp = nowMillis,
                            eventLocation = "",
                            url = null,
                        )
                    )
                }.sortedBy { it.groupDay }
                groupedEvents.value = todayFiltersEvents.groupBy { it.groupDay }.toList()
            } else {
                groupedEvents.value = filteredEvents.groupBy { it.groupDay }.toList()
            }
        } else {
            // Reached when no event passes the chips, and also when there are no chips; either way
            // the full grouping is shown.
            regroupEvents()
        }
    }

    fun search(searchedText: String, doSearch: Boolean) {
        // Skips a repeat of the same text unless doSearch forces a rerun, as setEventData does
        // after new data.
        if (searchedText == searchQuery && !doSearch) {
            return
        }
        searchQuery = searchedText
        // Empty text restores the full grouping, not the chip-filtered one.
        if (searchedText.isEmpty()) {
            regroupEvents()
            return
        }
        // Matches name or location case-insensitively, and a null field counts as no match; chips
        // are not applied here.
        val filteredEvents = events.filter { event ->
            val textMatches = (event.eventName?.contains(searchedText, ignoreCase = true) ?: false) ||
                    (event.eventLocation?.contains(searchedText, ignoreCase = true) ?: false)
            textMatches
        }
        groupedEvents.value = filteredEvents.groupBy { it.groupDay }.toList()
    }

    fun scrollToToday(enableScroll: Boolean) {
        groupedEvents.value?.let { groups ->
            if (groups.size > 1) {
                coroutineScope.launch {
                    val todayIndex = if (enableScroll) {
                        // The list's flat index of today's first item: a header and the items of
                        // each group before it, then today's header; without today, the top.
                        val today = CachedDateFormatter.startOfDayMillis(System.currentTimeMillis())
                        // Today is found by exact equality of the group key with today's start
                        // millis. For example, groups of 2, 3 and 1 items with today third give
                        // (1+2)+(1+3)+1 = 8, while index 7 is today's header.
                        val before = groups.takeWhile { it.first != today }
                        if (before.size == groups.size) 0 else before.sumOf { 1 + it.second.size } + 1
                    } else 0
                    if (todayIndex != null && todayIndex >= 0) {
                        // we need to scroll to today
                        lazyListState?.scrollToItem(
                            todayIndex,
                            -120,
                        )
                    }
                }
            }
        }
    }

    fun setCalendarIntegrationState(targetState: EventListCalendarIntegrationState) {
        calendarIntegrationState.value = targetState
    }

    fun setEventData(eventData: EventListRetrieveData?) {
        if (eventData == null || eventData == this.eventData) {
            return
        }
        this.eventData = eventData

        // True when nothing real was shown yet, meaning no events or only the placeholder with the
        // empty eventId. Only then does the list jump to today at the end.
        val changed = events.isEmpty() || (events.size == 1 && events[0].eventId == "")

        // Copied from the data's set, so events follow that set's iteration order.
        events = eventData.events.toList()
        groupedEvents.value = eventData.events.groupBy { it.groupDay }.toList()

        val selectedCategories = eventData.usedCategoryIds

        categoryFilters.clear()

        // Only categories used by the loaded events become filter chips; those of the saved
        // selection are on, all of them while nothing was saved.
        val filteredCategories = categories.filterKeys { selectedCategories.contains(it) }
        // For example, with the saved categories A and B and loaded events using B and C, chips B
        // and C appear and only B is on.
        filteredCategories.values.forEach { it.visibleState.value = filter.selectedCategories.isEmpty() || it.categoryId in filter.selectedCategories }

        categoryFilters.addAll(filteredCategories.values)

        // Saved ids for calendars no longer offered are dropped first. If none remain, every
        // calendar chip starts visible.
        calendarMap = eventData.availableCalendars
        val selectedCalendarIds = filter.selectedCalendarIds.filter {
            calendarMap.containsKey(it)
        }

        calendarFilters.clear()
        calendarFilters.addAll(
            calendarMap.map { (calendarId, name) ->
                val isSelected = selectedCalendarIds.isEmpty() || selectedCalendarIds.contains(calendarId)
                CalendarEntry(
                    calendarId = calendarId,
                    calendarName = name,
                    initiallyVisible = isSelected,
                )
            }
        )

        // The filter bar stays as the user left it (the Filter item opens it); without chips it closes.
        if (categoryFilters.isEmpty() && calendarFilters.isEmpty() && visibleTopView.value == EventListVisibleTopView.CATEGORY_FILTER) {
            this@EventListModel.setVisibleTopView(EventListVisibleTopView.NONE)
        }

        // Filtering runs only when some chip is on; otherwise groupedEvents keeps the full
        // grouping set above.
        if (categoryFilters.any { it.isVisible }
            || calendarFilters.any { it.isVisible }
        ) {
            this@EventListModel.filterEvents()
        }
        // Search runs after filtering, so with the search bar open and text entered, its result
        // replaces the filtered view.
        if (visibleTopView.value == EventListVisibleTopView.SEARCH) {
            if (searchQuery.isNotEmpty()) {
                search(searchQuery, true)
            }
        }
        if (changed) {
            scrollToToday(true)
        }
    }

    /**
     * Feeds a one-item data set through setEventData so the placeholder takes the same path as
     * real data. It has no calendars and no used categories, so both chip lists come out empty and
     * an open filter bar closes.
     */
    fun showEmptyToday() {
        val nowMillis = System.currentTimeMillis()
        val todayStartMillis = CachedDateFormatter.startOfDayMillis(nowMillis)
        val emptyTodayItem = EventListItem(
            timeUndetermined = false,
            eventListItemType = EventListItemType.EMPTY_TODAY,
            eventId = "",
            categoryId = "",
            eventName = "",
            groupDay = todayStartMillis,
            eventDateFromTimestamp = todayStartMillis,
            eventDateToTimestamp = todayStartMillis,
            eventLocation = "",
            url = null,
        )
        setEventData(EventListRetrieveData(emptyMap(), setOf(emptyTodayItem), emptySet()))
    }

    fun updateMonthLabel(dateInItemRow: Long) {
        // Labels are cached per timestamp for the model's lifetime. monthLabel is written only
        // when the label differs, so observers are not notified for every row.
        val label = monthLabelCache.getOrPut(dateInItemRow) {
            CachedDateFormatter.formatDateTimeWithContext(dateInItemRow, SyncManagerBase.appContext)
        }
        val currentValue = monthLabel.value
        if (label != currentValue) {
            monthLabel.value = label
            if (dateInItemRow != 0L) {
                // Also caches, per timestamp, the UTC start of its month; a time on the 15th maps
                // to the 1st at 00:00 UTC. A zero timestamp is skipped.
                CachedDateFormatter.monthStartCache.getOrPut(dateInItemRow) {
                        LocalDateTime
                            .ofInstant(Instant.ofEpochMilli(dateInItemRow), ZoneId.of("UTC"))
                            .withDayOfMonth(1)
                            .toLocalDate()
                            .atStartOfDay(ZoneId.of("UTC"))
                            .toInstant()
                            .toEpochMilli()
                }
            }
        }
    }

    fun emitFilter() {
        // Only visible chips go into the new filter, in chip order. The stored filter is replaced
        // after the callback has run.
        val categories = categoryFilters.filter { it.isVisible }.map { it.categoryId }.toMutableList()
        val calendarIds = calendarFilters.filter { it.isVisible }.map { it.calendarId }.toMutableList()
        val newFilter = EventListFilter(categories, calendarIds)
        if (filter != newFilter) {
            onFilterChanged.invoke(newFilter)
            filter = newFilter
        }
    }

    fun setVisibleTopView(visibleTopView: EventListVisibleTopView) {
        this.visibleTopView.value = visibleTopView
    }

    private val monthLabelCache = HashMap<Long, String>()

    companion object {
        // Reused by getSharedInstance until it is set back to null; @JvmField exposes it to Java
        // as a plain static field.
        @JvmField
        var sharedInstance: EventListModel? = null

        /**
         * Returns the model of the current account, building it on first use; AccountListActivity
         * clears sharedInstance when the account changes.
         */
        fun getSharedInstance(
            categories: Map<String, CategoryFilter>,
            initialFilter: EventListFilter,
            saveFilter: (EventListFilter) -> Unit,
            uploadedTrainingsProvider: () -> Collection<Any>,
            saveSnippets: (BusinessObject) -> Unit,
            eventListActions: List<EventListAction>,
            uploadWorkoutAllowed: Boolean
        ): EventListModel = sharedInstance ?: EventListModel(
            LinkedHashMap(categories),
            initialFilter,
            saveFilter,
            uploadedTrainingsProvider,
            saveSnippets,
            eventListActions,
            HealthConnectManager(SyncManagerBase.appContext),
            uploadWorkoutAllowed
        ).also { sharedInstance = it }
    }
}
