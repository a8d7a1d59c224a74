/*
 * Hosts the event list screen in a ComposeView and also runs the activity's custom action bar
 * title and options menu for it. The view model is built lazily on first access from persisted
 * filter, action and heart rate zone objects of the account, and is then shared by the Compose
 * screen, the title click handler, the lifecycle callbacks and the broadcast handler.
 * onViewCreated must inflate the custom title view before setMenuItemVisibility runs, because that
 * method writes to the lateinit view; onDestroyView calls it too. onResume and onBroadcastReceived
 * re-read persistence and push fresh values into the model's state only when they differ.
 */
package com.sap.sports.teamone.v2.application.fragment

import android.app.ActionBar
import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.os.Bundle
import android.provider.CalendarContract
import android.text.SpannableString
import android.text.Spanned
import android.text.style.DynamicDrawableSpan
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.SearchView
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ComposeView
import androidx.core.content.ContextCompat
import androidx.core.graphics.createBitmap
import androidx.core.graphics.drawable.toDrawable
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope

import com.sap.sports.teamone.R
import com.sap.sports.teamone.v2.actions.EventListAction
import app.events.EventListActionPersistence
import com.sap.sports.teamone.v2.eventList.EventListFilter
import app.filter.EventListFilterPersistence
import com.sap.sports.teamone.v2.eventList.enums.EventListCalendarIntegrationState
import com.sap.sports.teamone.v2.eventList.enums.EventListVisibleTopView
import com.sap.sports.teamone.v2.healthConnect.HeartRateZonePersistence
import com.sap.sports.teamone.v2.healthConnect.UploadedTraining
import com.sap.sports.teamone.v2.healthConnect.UploadedTrainingPersistence
import com.sap.sports.teamone.v2.application.BaseActivity
import com.sap.sports.teamone.v2.sync.CalendarSyncWorker
import com.sap.sports.teamone.v2.ui.compose.eventList.EventListStartScreen
import com.sap.sports.teamone.v2.ui.compose.eventList.model.EventListModel
import com.sap.sports.teamone.v2.ui.compose.eventList.model.fetchCalendarEvents
import kotlinx.coroutines.launch
import app.calendar.AccountUtils
import app.eventlist.data.CategoryFilter
import app.sync.SyncManagerBase
import app.sync3.SyncHelper
import app.teamone.parsers.SyncLoader
import app.util.DateUtils2
import labels.getFilterLabel
import labels.getTypeIconRes
import app.account.server.NavigationHolder

/**
 * Both SearchView callbacks return true, marking each query event as handled here.
 */
class EventListFragment : DelegatingFragment(), SearchView.OnQueryTextListener {

    //#region MenuItem Decelerations

    var searchMenuItem: MenuItem? = null
    /**
     * Nullable menu items are touched only through safe calls, so visibility and icon updates are
     * skipped for any item still null.
     */
    var filterMenuItem: MenuItem? = null
    var sortMenuItem: MenuItem? = null
    var addMenuItem: MenuItem? = null
    var calendarMenuItem: MenuItem? = null
    var badgeMenuItem: MenuItem? = null

    //#endregion

    //#region Boolean Decelerations

    private var calendarOpened = false

    //#endregion

    //#region Decelerations

    private lateinit var customActionBarView: View
    /**
     * setActionBarTitleDrawable checks initialization first, but the monthLabel observer in
     * initialize writes the text directly and relies on onViewCreated having run.
     */
    lateinit var actionBarTitle: TextView

    /**
     * Invoking this replaces the ComposeView content; searchActive is a Compose state, so the
     * screen recomposes when it changes.
     */
    var composeContentUpdater: (() -> Unit)? = null

    private val searchActive = mutableStateOf(false)
    /**
     * The default month label; the monthLabel observer skips the title icon while the label equals
     * this text.
     */
    private val eventListTitle by lazy { requireContext().getString(R.string.activity_event_calendar_item_name) }

    /**
     * Pixel size of the bitmap both title icons are drawn into; the vector is scaled to fill 50 by
     * 50.
     */
    private val iconWidth = 50
    private val iconHeight = 50

    /**
     * Each icon is drawn once, on first use, which needs the fragment to be attached to a context.
     */
    private val drawableCalendarCollapsed by lazy {
        createCalendarIcon(requireContext(), R.drawable.ic_calendar_2)
    }
    private val drawableCalendarExpanded by lazy {
        createCalendarIcon(requireContext(), R.drawable.ic_chevron_up)
    }
    private val calendarInfoTitle by lazy { requireContext().getString(R.string.calendar_available_text) }

    /**
     * Bounds are set to the intrinsic size because an ImageSpan draws its drawable at its current
     * bounds; the shape's color is overwritten with the badge red.
     */
    private val calendarBatchIconDrawable by lazy {
        (ContextCompat.getDrawable(
            requireContext(),
            R.drawable.ic_notification_batch_badge_36dp
        ) as GradientDrawable).apply {
            setBounds(0, 0, intrinsicWidth, intrinsicHeight)
            (requireContext().getColor(R.color.teamoneBadgeRed)).run(::setColor)
        }
    }
    /**
     * One span instance, reused by every call of setOptionsBadge.
     */
    private val calendarBatchImageSpan by lazy {
        ImageSpan(calendarBatchIconDrawable, DynamicDrawableSpan.ALIGN_CENTER)
    }

    /**
     * Labels come from the application context rather than the fragment's, so building the model
     * does not need the fragment attached; the account must already be set.
     */
    val viewModel: EventListModel by lazy {
        val context = SyncManagerBase.appContext

        // Each key, CategoryFilter id, label lookup and icon lookup use the same type string.
        val filters = mapOf(
            "ACTIVITY" to CategoryFilter("ACTIVITY", context.getFilterLabel("ACTIVITY"), getTypeIconRes("ACTIVITY")),
            "TRAINING" to CategoryFilter("TRAINING", context.getFilterLabel("TRAINING"), getTypeIconRes("TRAINING")),
            "MATCH" to CategoryFilter("MATCH", context.getFilterLabel("MATCH"), getTypeIconRes("MATCH")),
            "EVENT" to CategoryFilter("EVENT", context.getFilterLabel("EVENT"), getTypeIconRes("EVENT")),
            "PHASE" to CategoryFilter("PHASE", context.getFilterLabel("PHASE"), getTypeIconRes("PHASE")),
            "PDEVENT" to CategoryFilter("PDEVENT", context.getFilterLabel("PDEVENT"), getTypeIconRes("PDEVENT")),
            "INJURY" to CategoryFilter("INJURY", context.getFilterLabel("INJURY"), getTypeIconRes("INJURY")),
            "PREVENTIVE_MEASURE" to CategoryFilter("PREVENTIVE_MEASURE", context.getFilterLabel("PREVENTIVE_MEASURE"), getTypeIconRes("PREVENTIVE_MEASURE")),
            "SICKNESS" to CategoryFilter("SICKNESS", context.getFilterLabel("SICKNESS"), getTypeIconRes("SICKNESS")),
            "TREATMENT" to CategoryFilter("TREATMENT", context.getFilterLabel("TREATMENT"), getTypeIconRes("TREATMENT")),
            "BIRTHDAY" to CategoryFilter("BIRTHDAY", context.getFilterLabel("BIRTHDAY"), getTypeIconRes("BIRTHDAY")),
            "SCOUTINGREQUEST" to CategoryFilter("SCOUTINGREQUEST", context.getFilterLabel("SCOUTINGREQUEST"), getTypeIconRes("SCOUTINGREQUEST")),
            "OTHER" to CategoryFilter("OTHER", context.getFilterLabel("OTHER"), getTypeIconRes("OTHER"))
        )

        // The cast assumes the object stored under this simple name is an
        // EventListFilterPersistence; with no stored value the filter starts with no categories
        // and no calendars selected.
        val initialFilter = SyncHelper.getOrCreatePersistenceObject(account, EventListFilter::class.java.simpleName).let { persistence ->
            persistence as EventListFilterPersistence
            persistence.value
        } ?: EventListFilter(
            selectedCategories = ArrayList(),
            selectedCalendarIds = ArrayList()
        )

        // Only actions of type "simple" are offered, the same filter the EventListAction broadcast
        // applies, so both paths produce matching lists.
        val simpleActions = SyncHelper.getOrCreatePersistenceObject(account, EventListAction::class.java.simpleName).let { persistence ->
            persistence as EventListActionPersistence
            persistence.value?.filter { it.type == "simple" } ?: emptyList()
        }

        // Read once here; later changes of the flag reach the model through the "account"
        // broadcast.
        val uploadWorkoutAllowed = account.uploadWorkoutAllowed

        // saveFilter writes to the same persistence object initialFilter was read from, and the
        // trainings provider reads persistence anew on every call.
        EventListModel.getSharedInstance(
            categories = filters,
            initialFilter = initialFilter,
            saveFilter = { filter ->
                val persistence = SyncHelper.getOrCreatePersistenceObject(account, EventListFilter::class.java.simpleName)
                persistence as EventListFilterPersistence
                persistence.value = filter
            },
            uploadedTrainingsProvider = {
                (SyncHelper.getOrCreatePersistenceObject(account, UploadedTraining::class.java.simpleName)
                        as UploadedTrainingPersistence).value ?: emptyList()
            },
            saveSnippets = { performanceData ->
                SyncHelper.saveObject(account, performanceData)
            },
            eventListActions = simpleActions,
            uploadWorkoutAllowed = uploadWorkoutAllowed
        ).apply {
            // Applied on every construction, so the title starts as the plain screen name.
            monthLabel.value = eventListTitle
            // Seeds pending sessions from stored heart rate zone data as a mutable copy, empty
            // when nothing is stored.
            healthConnectModel.pendingSessions.value = (SyncHelper.getOrCreatePersistenceObject(
                account,
                "HeartRateZone"
            ) as HeartRateZonePersistence)
                .let { it.value ?: emptyList() }
                .toMutableList()
        }
    }

    /**
     * Added to the activity in onCreateView and removed again in onDestroyView.
     */
    private val menuProvider: FragmentMenuProvider = FragmentMenuProvider(this, 0)

    /**
     * Broadcast actions this fragment listens for; onBroadcastReceived has a branch for each of
     * these five names.
     */
    override fun createFilters() = HashSet<String>().apply {
        add("HeartRateZone")
        add("performanceData")
        add("account")
        add("Calendar")
        add("EventListAction")
    }

    /**
     * The resource is tinted teal and rasterized, then wrapped with the context's resources so the
     * bitmap gets the display density; a missing resource throws at the non-null assertion.
     */
    private fun createCalendarIcon(context: Context, @DrawableRes drawableRes: Int): BitmapDrawable {
        val drawable = AppCompatResources.getDrawable(context, drawableRes)

        val bitmap = createBitmap(iconWidth, iconHeight)
        val canvas = Canvas(bitmap)

        val tintColor = ContextCompat.getColor(requireContext(), R.color.tron_teal)
        drawable!!.setTint(tintColor)
        drawable.setBounds(0, 0, iconWidth, iconHeight)
        drawable.draw(canvas)

        return bitmap.toDrawable(context.resources)
    }

    /**
     * Does nothing when the fragment has no activity.
     */
    private fun openUrlIntent(url: String) {
        activity?.let {
            // A path of the account's server (a create item's) opens signed in, as a full URL of it does.
            if (url.startsWith("/")) NavigationHolder.instance.launchSignIn(0, account, it, url)
            else NavigationHolder.instance.openLink(0, account, it, url)
        }
    }

    /**
     * Asks for the calendar content URI's "time" path; a null activity throws at the non-null
     * assertion.
     */
    fun openCalendar() {
        // Define the intent with the desired calendar action
        val uri = CalendarContract.CONTENT_URI.buildUpon().appendPath("time").build()
        val intent = Intent(Intent.ACTION_VIEW, uri)

        // Check if there's an app that can handle this intent
        if (intent.resolveActivity(activity?.packageManager!!) != null) {
            // Set only when an app resolves the intent, so onResume clears the pending intent only
            // after a real launch.
            calendarOpened = true
            startActivity(intent)
        }
    }

    /**
     * Chevron-up while the calendar is open, calendar icon otherwise, placed at the end of the
     * title.
     */
    fun setActionBarTitleDrawable(expanded: Boolean) {
        if (::actionBarTitle.isInitialized) {
            if (expanded)
                actionBarTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawableCalendarExpanded, null)
            else
                actionBarTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawableCalendarCollapsed, null)
        }
    }

    /**
     * Search follows showSearch while filter, sort, add and calendar follow showDetailOption; the
     * custom title is hidden only for (true, false), so (false, false) from onDestroyView hides
     * every item but keeps the title visible.
     */
    fun setMenuItemVisibility(showSearch: Boolean, showDetailOption: Boolean) {
        searchMenuItem?.isVisible = showSearch
        filterMenuItem?.isVisible = showDetailOption
        sortMenuItem?.isVisible = showDetailOption
        addMenuItem?.isVisible = showDetailOption
        calendarMenuItem?.isVisible = showDetailOption
        customActionBarView.visibility = if (showSearch && !showDetailOption) View.GONE else View.VISIBLE
    }

    /**
     * Signed-in state picks the calendar icon and decides whether the badge item is shown.
     */
    fun setOptionsBadge() {
        // calendar options
        val hasCalendar = AccountUtils.isSignedIn()
        calendarMenuItem?.setIcon(if (hasCalendar) R.drawable.ic_calendar_accept else R.drawable.ic_calendar_accept_overlay)

        badgeMenuItem?.run {
            if (hasCalendar) {
                // The first character is replaced by the badge image
                val menuText = SpannableString("c $calendarInfoTitle").apply {
                    // The span covers index 0 only, so "c" becomes the badge image and the space
                    // separates it from the title text.
                    setSpan(calendarBatchImageSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                }

                title = menuText
                isVisible = true
            } else {
                title = calendarInfoTitle
                isVisible = false
            }
        }
        // Sent on every call, signed in or not.
        SyncHelper.sendBroadcast(Intent("badge"))
    }

    //#endregion

    //#region Methods

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = ComposeView(context = requireContext()).apply {
        // setContent resolves to the ComposeView through apply; the menu provider added below is
        // tied to the view's lifecycle and shown only while it is resumed.
        composeContentUpdater = {
            setContent {
                // The callbacks let the screen open links, start the calendar app, flip the title
                // icon, set menu visibility, toggle search and refresh the badge.
                EventListStartScreen(viewModel,
                    account,
                    searchActive.value,
                    ::openUrlIntent,
                    { openCalendar() },
                    { expanded -> setActionBarTitleDrawable(expanded) },
                    { showSearch, showDetailOption -> setMenuItemVisibility(showSearch, showDetailOption)},
                    { searchActive.value = it },
                    ::setOptionsBadge
                )
            }
        }
        // Add menu
        requireActivity().addMenuProvider(menuProvider, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }

    /**
     * Restores the standard title display and drops the custom view so the next screen does not
     * inherit them.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        (requireActivity() as? BaseActivity)?.apply {
            supportActionBar?.apply {
                setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE or ActionBar.DISPLAY_HOME_AS_UP)
                setCustomView(null)
            }
        }
        // hide the menu items
        setMenuItemVisibility(false, false)

        // remove menu
        requireActivity().removeMenuProvider(menuProvider)

    }

    /**
     * Clears any running sync indicator and passes the text with doSearch false; a null text
     * becomes an empty string.
     */
    override fun onQueryTextChange(newText: String?) = true.apply {
        if (viewModel.isSyncing.value) viewModel.isSyncing.value = false
        viewModel.search(searchedText = newText ?: "", doSearch = false)
    }

    /**
     * Handled exactly like a text change, including doSearch false.
     */
    override fun onQueryTextSubmit(query: String?) = true.apply {
        if (viewModel.isSyncing.value) viewModel.isSyncing.value = false
        viewModel.search(query ?: "", false)
    }

    /**
     * The calendar state is refreshed before the integration check below, so ACTIVE reflects any
     * change made while paused.
     */
    override fun onResume() {
        super.onResume()


        // Runs once after returning from the calendar app, since the flag is reset here.
        if (calendarOpened) {
            calendarOpened = false
            AccountUtils.setPendingIntent(null)
        }
        setOptionsBadge()

        viewModel.apply {
            refreshCalendarState(account)

            // Reset the search if it was active
            if (visibleTopView.value == EventListVisibleTopView.SEARCH) {
                // A search left open is cleared, the top view closed and detail menu items shown
                // again.
                search("", false)
                visibleTopView.value = EventListVisibleTopView.NONE
                setMenuItemVisibility(false, true)
            }

            if (isSyncing.value) isSyncing.value = false

            // Sync calendar if integration now active
            if (calendarIntegrationState.value == EventListCalendarIntegrationState.ACTIVE) {
                // Events load in the fragment's coroutine scope, so the fetch is cancelled when
                // the fragment is destroyed.
                lifecycleScope.launch { fetchCalendarEvents(account) }
                CalendarSyncWorker.logMessage(account.accountId)
            }

            // Reload health connect sessions and data
            healthConnectModel.apply {
                if (healthConnectActive.value) {
                    SyncLoader(account, "HeartRateZone", null).schedule(4)
                    refreshSessions()
                }
            }

            // Update the date & time
            val now = DateUtils2.formatDateTime(System.currentTimeMillis())
            // Filtering reruns only when the formatted current date differs from the shown one; a
            // null result from the formatter throws at the assertion.
            if (displayDate != now) {
                displayDate = now!!
                filterEvents()
            }
        }
    }

    /**
     * Must run before onDestroyView or setMenuItemVisibility, which use the inflated custom title
     * view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //toolbar
        customActionBarView = layoutInflater.inflate(R.layout.action_bar_event_list_title, null)

        // Action bar title
        actionBarTitle = customActionBarView.findViewById<TextView>(R.id.actionBarTitle)!!
        // NONE refilters and opens the calendar; CALENDAR or any other view, such as search,
        // closes it and shows all menu items again.
        actionBarTitle.setOnClickListener {
            viewModel.apply {
                visibleTopView.value = when(visibleTopView.value) {
                    EventListVisibleTopView.NONE -> { filterEvents()
                        EventListVisibleTopView.CALENDAR
                    }
                    EventListVisibleTopView.CALENDAR -> { setMenuItemVisibility(true, true)
                        EventListVisibleTopView.NONE
                    }
                    else -> { setMenuItemVisibility(true, true)
                        EventListVisibleTopView.NONE
                    }
                }
                // Updated after the switch so the icon matches the new top view.
                setActionBarTitleDrawable(visibleTopView.value == EventListVisibleTopView.CALENDAR)
            }
        }
        // The theme's selectable background is read as a ripple, and the typed array is recycled
        // once the drawable has been taken.
        actionBarTitle.background = requireContext().run {
            val attributes = obtainStyledAttributes(intArrayOf(android.R.attr.selectableItemBackground))
            val ripple = attributes.getDrawable(0) as RippleDrawable
            attributes.recycle()
            ripple
        }

        // Four density-independent pixels rounded to whole pixels, e.g. density 2.75 gives 4 ×
        // 2.75 + 0.5 = 11.5, truncated to 11.
        val padding = (4 * requireContext().resources.displayMetrics.density + 0.5f).toInt()
        actionBarTitle.compoundDrawablePadding = padding

        // Action bar
        (requireActivity() as? BaseActivity)?.apply {
            supportActionBar?.apply {
                // Hidden behind another tab of the start screen, the custom title waits for the tab's switch.
                if (!this@EventListFragment.isHidden) setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM or ActionBar.DISPLAY_HOME_AS_UP)
                // The custom view is set even while hidden, so only the display options wait for
                // the tab switch.
                setCustomView(customActionBarView)
            }
        }
    }

    /**
     * The observer is bound to the view lifecycle, so it stops when the view is destroyed.
     */
    override fun initialize() {
        super.initialize()

        // While the label is the default title, the icon is not updated.
        viewModel.monthLabel.observe(viewLifecycleOwner) {
            actionBarTitle.text = it
            if (it != eventListTitle) {
                // Set the compound drawable based on the current visible top view
                setActionBarTitleDrawable(viewModel.visibleTopView.value == EventListVisibleTopView.CALENDAR)
            }
        }

        // Brings the calendar integration state up to date once the view is ready.
        viewModel.refreshCalendarState(account)
    }

    override fun onBroadcastReceived(intent: Intent) {
        super.onBroadcastReceived(intent)

        // Broadcasts for other accounts or without a valid reason are ignored.
        if (isForThisAccount(intent) && SyncHelper.hasValidReason(intent)) {
            when(intent.action) {
                "Calendar" -> {
                    viewModel.apply {
                        lifecycleScope.launch { fetchCalendarEvents(account) }
                    }
                }
                "EventListAction" -> viewModel.createItems.run {
                    val actions = (SyncHelper.getOrCreatePersistenceObject(account, EventListAction::class.java.simpleName) as EventListActionPersistence)
                        .value?.filter { it.type == "simple" } ?: emptyList()
                    // The list is changed in place, and only when its content differs, so
                    // observers see no change for an equal list.
                    if (this != actions) { clear(); addAll(actions) }
                }
                "account" -> viewModel.apply {
                    // Written only on change, so an unchanged flag does not notify observers.
                    if (healthConnectModel.healthConnectActive.value != account.uploadWorkoutAllowed) {
                        healthConnectModel.healthConnectActive.value = account.uploadWorkoutAllowed
                    }
                }
            }
        }

        if (isForThisAccount(intent) && SyncHelper.hasValidReason(intent) && intent.action == "HeartRateZone") {
            (SyncHelper.getOrCreatePersistenceObject(account, "HeartRateZone")
                    as HeartRateZonePersistence).value?.toMutableList()?.let {
                // Missing stored data leaves pending sessions as they are; otherwise they are
                // replaced only when different.
                viewModel.healthConnectModel.pendingSessions.run { if (value != it) value = it }
            }
        }

        if (isForThisAccount(intent) && SyncHelper.hasValidReason(intent) && intent.action == "performanceData") {
            viewModel.apply {
                // New performance data reloads the health sessions.
                healthConnectModel.refreshSessions()
            }
        }
    }

    //#endregion

}
