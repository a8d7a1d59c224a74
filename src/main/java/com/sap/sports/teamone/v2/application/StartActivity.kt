/*
 * Main screen that hosts three tab fragments (room list, event list, notifications) behind a
 * bottom navigation bar, with a navigation drawer, a floating action button, and banners for app
 * updates and the notification permission. onCreate wires up the drawer views, picks the starting
 * tab from the companion's selectedTab, swaps any fragments restored into the content view for
 * this instance's three, then either opens a room feed or schedules sync tasks. Sync results come
 * in through handleIntent for the actions listed in createActionFilters, and they refresh the
 * badges, the version banner and the open notification-type dialog. The options menu is built from
 * currentTab, so every tab switch and data change calls invalidateOptionsMenu.
 */
package com.sap.sports.teamone.v2.application

import android.Manifest
import android.animation.AnimatorInflater
import android.animation.LayoutTransition
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.MyToolbar
import androidx.core.app.NotificationManagerCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.material.badge.BadgeDrawable
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.sap.sports.teamone.base.api.VersionInfo
import com.sap.sports.teamone.base.logon.NavigationActivity
import com.sap.sports.teamone.base.util.IconManager
import com.sap.sports.teamone.v2.application.fragment.EventListFragment
import com.sap.sports.teamone.v2.notification.MarkNotifications
import com.sap.sports.teamone.v2.notification.Notification
import com.sap.sports.teamone.v2.notification.NotificationType
import com.sap.sports.teamone.v2.room.Room
import com.sap.sports.teamone.v2.room.RoomFilter
import java.util.HashMap
import java.util.HashSet
import com.sap.sports.teamone.v2.application.fragment.FragmentActions
import com.sap.sports.teamone.v2.application.fragment.NotificationsFragment
import com.sap.sports.teamone.v2.application.fragment.RoomListFragment
import com.sap.sports.teamone.v2.application.fragment.BaseFragment
import com.sap.sports.teamone.v2.application.StartBaseActivity
import com.sap.sports.teamone.v2.application.StartActivityClickListener
import com.sap.sports.teamone.v2.application.ActionLongClickListener
import com.sap.sports.teamone.v2.application.SelectChatActivity
import app.feed.GoogleSignInConfig
import app.sync.SyncManagerBase
import app.consent.NotificationConfigSyncTask
import app.room.RoomRepository
import app.util.BitmapUtils
import app.util2.IconFactory
import notification.NotificationGroup
import notification.NotificationStore
import notification.NotificationTypeStore
import app.calendar.AccountUtils
import app.roomlist.RoomListSyncTask
import app.core.AppBootstrap
import app.sync3.SyncHelper
import app.lookup.LookupResult
import app.lookup.VersionSyncTask
import widget.AvatarView

/**
 * Besides the screen itself, this class implements the FragmentActions overrides below and acts as
 * the click and dismiss listener for the notification-type dialog that onOptionsItemSelected
 * opens.
 */
class StartActivity : StartBaseActivity(), FragmentActions, DialogInterface.OnClickListener, DialogInterface.OnDismissListener {

    /**
     * Set in setupViews, where it becomes the support action bar; navButton is taken from it.
     */
    @JvmField
    var toolbar: MyToolbar? = null

    @JvmField
    var navButton: View? = null

    /**
     * Created in setupViews with the warning colour and a 14 dp offset on both axes.
     */
    @JvmField
    var navButtonBadge: BadgeDrawable? = null

    /**
     * Created in onCreate with the warning colour and a 6 dp offset on both axes.
     */
    @JvmField
    var navBadgeDrawable: BadgeDrawable? = null

    @JvmField
    var arrowIcon: ImageView? = null

    /**
     * Shown by setNavigationListener and hidden by setActionListener, which only hides it if it
     * gets the listener that is currently installed.
     */
    @JvmField
    var fab: FloatingActionButton? = null

    @JvmField
    var configFab: FloatingActionButton? = null

    @JvmField
    var bottomNav: BottomNavigationView? = null

    /**
     * Lives inside the drawer; updateVersionBanner shows it for a required or recommended update
     * and hides it otherwise.
     */
    @JvmField
    var updateBanner: View? = null

    @JvmField
    var updateText: TextView? = null

    /**
     * Visible only in the recommended-update case and gets click code 8; in the required case it
     * is hidden.
     */
    @JvmField
    var recommendedUpdateView: View? = null

    @JvmField
    var secondaryView: View? = null

    /**
     * Container that holds all three tab fragments; onLoadFailed hides it and onRetry shows it
     * again.
     */
    @JvmField
    var contentView: View? = null

    /**
     * Set to supportFragmentManager in onCreate before the bottom-nav listener can run, because
     * that listener dereferences it with !!.
     */
    @JvmField
    var fragmentManager: FragmentManager? = null

    /**
     * Replaced on each tab selection and committed at the end of the same listener call, so it
     * never carries over between selections.
     */
    @JvmField
    var fragmentTransaction: FragmentTransaction? = null

    /**
     * The listener currently on the fab; setActionListener compares against it by identity.
     */
    @JvmField
    var fabClickListener: View.OnClickListener? = null

    /**
     * Not null only while the notification-type dialog is open: action_config sets it and
     * onDismiss clears it. onClick and handleIntent do nothing with it while it is null.
     */
    @JvmField
    var notificationTypeAdapter: NotificationAdapter? = null

    /**
     * Shown from onStart on API 33 and above when notifications are disabled and the rationale
     * preference is not 1.
     */
    @JvmField
    var permissionBanner: View? = null

    @JvmField
    var permissionButton: Button? = null

    /**
     * Same instance as fragments[2]; onPrepareOptionsMenu reads its adapter to decide which
     * notification items to show.
     */
    @JvmField
    val notificationsFragment: NotificationsFragment

    /**
     * Index order matches currentTab: 0 rooms, 1 events, 2 notifications. The tab listener
     * addresses the first two by index.
     */
    @JvmField
    val fragments: Array<BaseFragment>

    /**
     * Each activity instance builds new fragment objects here; onCreate removes any fragments the
     * fragment manager restored so that these three are the ones attached.
     */
    init {
        val roomListFragment = RoomListFragment()
        notificationsFragment = NotificationsFragment()
        fragments = arrayOf(roomListFragment, EventListFragment(), notificationsFragment)
    }

    /**
     * Reads unreadCount from the "notification" persistence object of the current account. For
     * example, 3 unread puts "3" on the notifications tab, and 0 hides the badge.
     */
    fun updateNotificationBadge() {
        val account = this.account
        val notificationStore = SyncHelper.getOrCreatePersistenceObject(account, "notification") as NotificationStore
        this.setNavBadge(R.id.action_notifications, notificationStore.unreadCount)
        // "Mark all as seen" and "Delete all" follow the list as it changes
        invalidateOptionsMenu()
    }

    /**
     * Does nothing if the "version" lookup holds no VersionInfo, so the banner keeps its current
     * state. The required check comes first, so a required update always wins over a recommended
     * one.
     */
    fun updateVersionBanner() {
        val account = this.account
        val lookupResult = SyncHelper.getOrCreatePersistenceObject(account, "version") as LookupResult
        val versionInfo = lookupResult.value as VersionInfo? ?: return
        // Both version thresholds from the server are compared against this value. For example,
        // with clientRequired 5 and a value of 4, the required-update text is shown.
        val appVersion = SyncManagerBase.retryCount

        if (versionInfo.clientRequired > appVersion) {
            recommendedUpdateView!!.visibility = View.GONE
            updateText!!.setText(R.string.required_version_update)
            updateBanner!!.visibility = View.VISIBLE
        } else if (versionInfo.clientRecommended > appVersion && !AppBootstrap.initialized) {
            recommendedUpdateView!!.visibility = View.VISIBLE
            updateText!!.setText(R.string.recommended_version_update)
            updateBanner!!.visibility = View.VISIBLE
        } else {
            // The fade-out transition is installed on the coordinator only when the banner is
            // currently visible, so the hide below animates. The transition stays on the root
            // layout afterwards.
            if (updateBanner!!.visibility == View.VISIBLE) {
                // Animate the banner out when it is dismissed
                val rootLayout = findViewById<ViewGroup>(R.id.coordinator)
                if (rootLayout != null) {
                    val layoutTransition = LayoutTransition()
                    layoutTransition.setAnimator(LayoutTransition.DISAPPEARING, AnimatorInflater.loadAnimator(this, R.animator.banner_fade_out))
                    rootLayout.layoutTransition = layoutTransition
                }
            }
            updateBanner!!.visibility = View.GONE
        }
    }

    /**
     * getOrCreateBadge returns the same badge on each call for a given item, so offsets and colour
     * are simply reapplied. A count above 0 shows the number; otherwise the badge is hidden and
     * its number cleared so no old count remains.
     */
    fun setNavBadge(menuItemId: Int, count: Int) {
        val badge = bottomNav!!.getOrCreateBadge(menuItemId)
        badge.horizontalOffset = BitmapUtils.dpToPx(2)
        badge.verticalOffset = -BitmapUtils.dpToPx(2)
        badge.backgroundColor = BitmapUtils.getCachedColor(this, R.color.notification_badge)

        if (count > 0) {
            badge.number = count
            badge.setVisible(true)
        } else {
            badge.setVisible(false)
            badge.clearNumber()
        }
    }

    /**
     * Badge on action_more with no number, only a dot in the warning colour at 0/4 dp offsets.
     * Hiding it leaves its offsets and colour as they are.
     */
    fun setNavBadgeVisible(visible: Boolean) {
        val badge = bottomNav!!.getOrCreateBadge(R.id.action_more)
        if (!visible) {
            badge.setVisible(false)
        } else {
            badge.horizontalOffset = BitmapUtils.dpToPx(0)
            badge.verticalOffset = -BitmapUtils.dpToPx(4)
            badge.backgroundColor = BitmapUtils.getCachedColor(this, R.color.warning)
            badge.setVisible(true)
        }
    }

    /**
     * Forwards to session.setTitle; the tab listener uses it for the rooms and notifications
     * titles.
     */
    override fun setTitle2(titleId: Int) {
        session.setTitle(titleId)
    }

    override fun onRetry() {
        contentView!!.visibility = View.VISIBLE
    }

    /**
     * Opens the feed of the given room through NavigationActivity for the current account, with no
     * feed id.
     */
    override fun setSubtitle(roomId: String) {
        NavigationActivity.navigateToRoomFeed(this, account.accountId, roomId, null)
    }

    /**
     * Keeps the listener so setActionListener can match it later. The fade-in runs only when the
     * fab was not already visible, so repeated calls don't restart the animation.
     */
    override fun setNavigationListener(listener: View.OnClickListener) {
        this.fabClickListener = listener
        fab!!.setOnClickListener(listener)
        if (fab!!.visibility != View.VISIBLE) {
            fab!!.visibility = View.VISIBLE
            fab!!.animation = AvatarView.fadeInAnimation()
        }
    }

    /**
     * Identity check (===): a listener other than the one installed leaves the fab unchanged. Only
     * a matching call removes the listener and fades the fab out.
     */
    override fun setActionListener(listener: View.OnClickListener) {
        if (fabClickListener === listener) {
            fabClickListener = null
            fab!!.setOnClickListener(null)
            if (fab!!.visibility != View.GONE) {
                fab!!.visibility = View.GONE
                fab!!.animation = AvatarView.fadeOutAnimation()
            }
        }
    }

    /**
     * Starts SelectChatActivity and passes the current account id as the "accountId" extra.
     */
    override fun hideToolbar() {
        val intent = Intent(this, SelectChatActivity::class.java)
        intent.putExtra("accountId", account.accountId)
        startActivity(intent)
    }

    /**
     * Positive-button handler of the notification-type dialog. Returns early when no adapter is
     * set or the store has nothing loaded. Otherwise it saves only the adapter entries whose
     * status differs from the stored copy with the same id. For example, a category with local
     * status 1 and stored status 0 is saved, while ids missing from the store are skipped.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        val adapter = notificationTypeAdapter ?: return
        val activity = adapter.activity

        val account = activity.account
        val notificationTypeStore = SyncHelper.getOrCreatePersistenceObject(account, "notificationType") as NotificationTypeStore

        val notificationTypesFromServer = notificationTypeStore.load() as List<NotificationType>?

        if (notificationTypesFromServer != null) {
            // Indexes the stored types by id so that each adapter entry finds its counterpart in
            // one lookup; if an id appears twice, the last one wins.
            val map = HashMap<String, NotificationType>()
            for (type in notificationTypesFromServer) {
                map[type.id] = type
            }

            // Save only the types whose status differs from the server state
            for (category in adapter.types as List<NotificationType>) {
                val type = map[category.id]
                if (type != null && category.status != type.status) {
                    SyncHelper.saveObject(activity.account, category)
                }

                // Subtypes are keyed by their category's id; a category with no entry contributes
                // no subtypes.
                val subtypes = adapter.typesByCategory[category.id] as List<NotificationType>?
                if (subtypes != null) {
                    for (subtype in subtypes) {
                        val subToCompare = map[subtype.id]
                        if (subToCompare != null && subtype.status != subToCompare.status) {
                            SyncHelper.saveObject(activity.account, subtype)
                        }
                    }
                }
            }
        }
    }

    /**
     * Steps run in this order: read the intent extras, set up the drawer and listeners, find the
     * views, install the tab listener, pick a tab, fix up the fragments, select the tab, then
     * navigate or schedule syncs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        var reason: String? = null
        var navRoomId: String? = null
        var navFeedId: String? = null
        // Each extra is read once and then removed from the intent. "reason" picks the tab, and
        // "roomId"/"feedId" decide at the end whether to open a room feed directly.
        if (intent != null) {
            reason = intent.getStringExtra("reason")
            intent.removeExtra("reason")

            navRoomId = intent.getStringExtra("roomId")
            intent.removeExtra("roomId")

            navFeedId = intent.getStringExtra("feedId")
            intent.removeExtra("feedId")
        }

        this.drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        // The toggle is created with 0 for both accessibility strings; syncState aligns its
        // indicator with the drawer's current open or closed state.
        val drawerToggle: ActionBarDrawerToggle = ActionBarDrawerToggle(this, this.drawer, 0, 0)
        this.drawer.addDrawerListener(drawerToggle)
        drawerToggle.syncState()

        // The drawer's version line formats SyncManagerBase.deviceToken into the app_version
        // string.
        drawer.findViewById<TextView>(R.id.drawer_app_version).text = getString(R.string.app_version, SyncManagerBase.deviceToken)

        val accountInfoPanel = drawer.findViewById<View>(R.id.drawer_header)
        // Every drawer control gets a StartActivityClickListener with its own code: 0 header, 1
        // account panel, 2 close, 3 setup, 4 reminder banner, 5 log off, 6 info. Codes 7–9 are
        // assigned further down and in onStart.
        accountInfoPanel.setOnClickListener(StartActivityClickListener(this, 0))
        val accountPanelView = accountInfoPanel.findViewById<View>(R.id.accountPanel)

        accountPanelView.setOnClickListener(StartActivityClickListener(this, 1))
        accountPanelView.setOnLongClickListener(ActionLongClickListener(this, 1))

        this.nameText = accountPanelView.findViewById(R.id.drawerNameView)
        this.emailText = accountPanelView.findViewById(R.id.drawerPrimaryEmailView)
        this.accountPanel = AvatarView(accountPanelView.findViewById<View>(R.id.accountPhotoView))
        this.arrowIcon = accountPanelView.findViewById(R.id.drawer_arrow)
        this.logoView = accountPanelView.findViewById(R.id.drawer_logo)
        this.versionText = accountPanelView.findViewById(R.id.drawer_version)

        this.avatarView = accountInfoPanel.findViewById(R.id.avatar)

        val navDrawable = BadgeDrawable.create(this)
        navDrawable.backgroundColor = BitmapUtils.getCachedColor(this, R.color.warning)
        navDrawable.horizontalOffset = BitmapUtils.dpToPx(6)
        navDrawable.verticalOffset = BitmapUtils.dpToPx(6)
        this.navBadgeDrawable = navDrawable

        accountInfoPanel.findViewById<View>(R.id.close_menu).setOnClickListener(StartActivityClickListener(this, 2))
        accountInfoPanel.findViewById<View>(R.id.nav_setup).setOnClickListener(StartActivityClickListener(this, 3))

        this.notificationBanner = accountInfoPanel.findViewById(R.id.reminder_banner)
        (this.notificationBanner)!!.setOnClickListener(StartActivityClickListener(this, 4))

        accountInfoPanel.findViewById<View>(R.id.log_off).setOnClickListener(StartActivityClickListener(this, 5))

        val additionalInfoPair = accountInfoPanel.findViewById<View>(R.id.drawer_info)
        this.additionalInfoPanel = additionalInfoPair.findViewById(R.id.additional_info_panel)
        additionalInfoPair.setOnClickListener(StartActivityClickListener(this, 6))

        // Registered with this activity as lifecycle owner, so the callback is only active while
        // the activity is started and is removed when it is destroyed.
        onBackPressedDispatcher.addCallback(this, backPressedCallback)

        // The fab starts with no listener; setNavigationListener installs one.
        this.fab = findViewById<FloatingActionButton>(R.id.fab).apply {
            setImageResource(R.drawable.directions_run)
            setOnClickListener(null)
        }

        this.configFab = findViewById<FloatingActionButton>(R.id.fab_config).apply {
            setImageBitmap(IconFactory.getIconBitmap(IconManager.ICON.CONFIG))
            setOnClickListener(null)
        }

        this.contentView = findViewById(R.id.content_view)
        this.updateBanner = drawer.findViewById(R.id.update_banner)
        this.updateText = drawer.findViewById(R.id.update_text)
        this.recommendedUpdateView = drawer.findViewById(R.id.set_update_banner)
        this.recommendedUpdateView!!.setOnClickListener(StartActivityClickListener(this, 8))

        this.secondaryView = drawer.findViewById(R.id.secondary_text)
        this.secondaryView!!.setOnClickListener(StartActivityClickListener(this, 9))

        this.permissionBanner = findViewById(R.id.permission_banner)
        this.permissionButton = findViewById(R.id.permission_button)

        fragmentManager = supportFragmentManager
        this.bottomNav = findViewById(R.id.bottom_nav)
        // Each selection opens a new transaction that shows one tab and hides the other two, sets
        // currentTab to the tab's index, commits, and rebuilds the menu. Returning true marks the
        // item as selected.
        this.bottomNav!!.setOnItemSelectedListener { item ->
            selectedTab = item.itemId
            fragmentTransaction = fragmentManager!!.beginTransaction()

            when (item.itemId) {
                R.id.action_rooms -> {
                    fragmentTransaction!!.hide(notificationsFragment)
                    fragmentTransaction!!.hide(fragments[1])
                    fragmentTransaction!!.show(fragments[0])
                    // The hidden event list keeps its custom title view; the plain title shows again.
                    session?.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE or ActionBar.DISPLAY_HOME_AS_UP)
                    setTitle2(R.string.talks_title)
                    currentTab = 0
                }
                R.id.action_events -> {
                    fragmentTransaction!!.hide(notificationsFragment)
                    fragmentTransaction!!.hide(fragments[0])
                    // The room header view is hidden if the current layout has one.
                    val roomHeaderView = findViewById<View>(R.id.roomheader_view)
                    roomHeaderView?.visibility = View.GONE
                    fragmentTransaction!!.show(fragments[1])
                    // Event tab shows the action bar's custom view instead of the plain title.
                    session?.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM or ActionBar.DISPLAY_HOME_AS_UP)
                    currentTab = 1
                }
                R.id.action_notifications -> {
                    fragmentTransaction!!.show(notificationsFragment)
                    fragmentTransaction!!.hide(fragments[0])
                    fragmentTransaction!!.hide(fragments[1])
                    session?.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE or ActionBar.DISPLAY_HOME_AS_UP)
                    setTitle2(R.string.notifications_title)
                    currentTab = 2
                }
            }

            // commit() only schedules the transaction, unlike the commitNow calls used during
            // onCreate.
            fragmentTransaction!!.commit()
            invalidateOptionsMenu()
            true
        }

        // selectedTab lives in the companion object, so it survives recreation of the activity;
        // only when it is still 0 is a default chosen. Reason "n2n" (a notification's status-bar
        // entry) opens the notifications tab, also in a running app.
        if ("n2n" == reason) {
            selectedTab = R.id.action_notifications
        } else if (selectedTab == 0) {
            selectedTab = R.id.action_rooms
        }
        // Tabs restored by the fragment manager are removed so this instance's three take their place.
        val restoredTransaction = fragmentManager!!.beginTransaction()
        for (restored in fragmentManager!!.fragments) {
            if (restored.id == R.id.content_view) {
                restoredTransaction.remove(restored)
            }
        }
        // commitNow makes the removals finish before the findFragmentById check below; with a
        // plain commit, a restored fragment would still be found and the three new tabs would
        // never be added.
        restoredTransaction.commitNow()
        // The three tabs are added once to the content view, hidden; the listener shows one.
        if (fragmentManager!!.findFragmentById(R.id.content_view) == null) {
            val addTransaction = fragmentManager!!.beginTransaction()
            for (fragment in fragments) {
                addTransaction.add(R.id.content_view, fragment).hide(fragment)
            }
            // Applied right away so the fragments are attached before setting selectedItemId runs
            // the listener, which shows and hides them.
            addTransaction.commitNow()
        }
        // Setting the selected id calls the item-selected listener above (no reselection listener
        // is set), which shows the chosen tab and sets currentTab.
        bottomNav!!.selectedItemId = selectedTab

        // Revoke and sign out of any Google sign-in
        val signInOptions: GoogleSignInOptions = GoogleSignInConfig.signInOptions
        GoogleSignIn.getClient(SyncManagerBase.appContext, signInOptions).revokeAccess()
        GoogleSignIn.getClient(SyncManagerBase.appContext, signInOptions).signOut()

        // With a room id from the extras, the activity opens that room's feed and skips the four
        // sync schedules. Otherwise it schedules the room list, notification config, notification
        // type and version tasks, whose results come back as the actions handled in handleIntent.
        if (navRoomId != null) {
            NavigationActivity.navigateToRoomFeed(this, account.accountId, navRoomId, navFeedId)
        } else {
            RoomListSyncTask(account).schedule(4.toByte())
            NotificationConfigSyncTask(account).schedule(4.toByte())
            NotificationConfigSyncTask(account, "notificationType", null, 2).schedule(4.toByte())
            VersionSyncTask(account).schedule(4.toByte())
        }
    }

    /**
     * MenuBuilder is the appcompat menu class; enabling optional icons shows icons on overflow
     * items too. onPrepareOptionsMenu relies on the item order in menu_start (positions 0–3).
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        if (menu is MenuBuilder) {
            menu.setOptionalIconsVisible(true)
        }
        menuInflater.inflate(R.menu.menu_start, menu)
        return true
    }

    /**
     * The dialog calls the positive-button onClick before it dismisses, so onClick still finds the
     * adapter. After this, intents and clicks ignore the closed dialog.
     */
    override fun onDismiss(dialog: DialogInterface) {
        notificationTypeAdapter = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Persists a null filter and sends a "room" intent through SyncHelper. Invalidating
            // the menu then re-checks the item against RoomFilter.isEmpty.
            R.id.action_clear_filter -> {
                RoomFilter.persist(this.account, null)
                SyncHelper.sendObjectIntent(this.account, "room", null, 0)
                invalidateOptionsMenu()
                true
            }
            R.id.markAllSeen -> {
                // After registering the outbound marking, the menu is rebuilt so that
                // onPrepareOptionsMenu re-evaluates "mark all seen".
                MarkNotifications.registerOutbound(this.account)
                invalidateOptionsMenu()
                true
            }
            R.id.deleteAll -> {
                MarkNotifications.registerOutboundDeletion(this.account)
                invalidateOptionsMenu()
                true
            }
            // Schedules fresh config syncs and opens the dialog right away. When results arrive as
            // "notificationType" or "notificationConfig" intents, handleIntent reloads the adapter
            // while the dialog is open.
            R.id.action_config -> {
                NotificationConfigSyncTask(account).schedule(4.toByte())
                NotificationConfigSyncTask(account, "notificationType", null, 2).schedule(4.toByte())

                val view = layoutInflater.inflate(R.layout.fragment_configuration, null, false)
                val recyclerView = view.findViewById<RecyclerView>(R.id.notitypeview)
                recyclerView.layoutManager = LinearLayoutManager(this)

                this.notificationTypeAdapter = NotificationAdapter(this)
                notificationTypeAdapter!!.setHasStableIds(true)
                recyclerView.adapter = notificationTypeAdapter

                // setPositiveButton returns the same builder, so the title, dismiss listener and
                // show() all apply to this one dialog. OK is handled by onClick and dismissal by
                // onDismiss.
                MaterialAlertDialogBuilder(this).setView(view).apply {
                    setCancelable(true)
                    setPositiveButton(android.R.string.ok, this@StartActivity).apply {
                        setTitle(R.string.notification_type_config)
                        setOnDismissListener(this@StartActivity)
                        show()
                    }
                }
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Each of the four items is enabled and visible only when its condition holds. For example, on
     * tab 2 with two groups, one of them unread and outboundDone false, "mark all seen" appears.
     * On tab 0 only "clear filter" can appear, and only if a filter is stored.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val clearFilterItem = menu.getItem(0)
        val shouldEnableFilterMenu = currentTab == 0 && !RoomFilter.isEmpty(this.account)
        clearFilterItem.isEnabled = shouldEnableFilterMenu
        clearFilterItem.isVisible = shouldEnableFilterMenu

        val markAllSeenItem = menu.getItem(1)
        val canMarkAllSeen = currentTab == 2 &&
                !notificationsFragment.adapter.outboundDone &&
                notificationsFragment.adapter.groups.any { (it as NotificationGroup).hasUnread() }
        markAllSeenItem.isEnabled = canMarkAllSeen
        markAllSeenItem.isVisible = canMarkAllSeen

        val deleteAllItem = menu.getItem(2)
        // "Delete all" needs at least one row in the notifications adapter.
        val hasNotifications = currentTab == 2 && notificationsFragment.adapter.itemCount > 0
        deleteAllItem.isEnabled = hasNotifications
        deleteAllItem.isVisible = hasNotifications

        val configItem = menu.getItem(3)
        val isNotificationTab = currentTab == 2
        configItem.isEnabled = isNotificationTab
        configItem.isVisible = isNotificationTab

        return true
    }

    /**
     * Dismisses the recommended-update banner by setting the flag that updateVersionBanner checks.
     * The required banner is not affected, because its branch ignores the flag.
     */
    fun onReminderButtonL(v: View) {
        AppBootstrap.initialized = true
        updateVersionBanner()
    }

    fun onReminderButtonR(v: View) {
        val marketIntent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + SyncManagerBase.serverUrl))
        val resInfoList = packageManager.queryIntentActivities(marketIntent, 0)

        // Prefer the Play Store app, fall back to the web page
        for (info in resInfoList) {
            val activityInfo: ActivityInfo = info.activityInfo
            if ("com.android.vending" == activityInfo.applicationInfo.packageName) {
                val componentName = ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name)
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                marketIntent.component = componentName
                startActivity(marketIntent)
                return
            }
        }

        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + SyncManagerBase.serverUrl))
        startActivity(intent)
    }

    /**
     * Badges and the version banner are recomputed on every start. The room badge is the sum of
     * each room's badgeCount; for example, counts 2, 0 and 5 give 7. A null list gives 0, which
     * hides the badge.
     */
    override fun onStart() {
        super.onStart()

        val roomsList = RoomRepository.forAccount(this.account).load() as List<Room>?
        var totalUnreadEvents = 0
        roomsList?.forEach { totalUnreadEvents += it.badgeCount }
        this.setNavBadge(R.id.action_rooms, totalUnreadEvents)
        this.updateNotificationBadge()
        this.updateVersionBanner()

        // POST_NOTIFICATIONS is a runtime permission from API 33 (TIRAMISU) on. When the rationale
        // preference equals 1 the permission is requested directly; otherwise the banner is shown
        // and its button gets click code 7, provided the banner view exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val notificationManager = NotificationManagerCompat.from(this)
            if (!notificationManager.areNotificationsEnabled()) {
                val shouldRequestPermission = (AppBootstrap.notificationRationalePref.value as Int) == 1
                if (!shouldRequestPermission && this.permissionBanner != null) {
                    this.permissionBanner!!.visibility = View.VISIBLE
                    this.permissionButton!!.setOnClickListener(StartActivityClickListener(this, 7))
                } else {
                    requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 0)
                }
            }
        }
    }

    /**
     * Delegates to the notification, passing the current account and this activity.
     */
    override fun showNotification(notification: Notification) {
        notification.navigateToTarget(this.account, this)
    }

    /**
     * Forwards the text to session.setSubtitle.
     */
    override fun showBanner(target: String) {
        session.setSubtitle(target)
    }

    /**
     * Hides the fragment container; onRetry makes it visible again.
     */
    override fun onLoadFailed() {
        contentView!!.visibility = View.GONE
    }

    /**
     * super runs first. Most actions are processed only for intents that belong to this account
     * and carry a valid reason; "badge" only needs the account match.
     */
    override fun handleIntent(intent: Intent) {
        super.handleIntent(intent)
        val action = intent.action
        if (this.isForAccount(intent) && SyncHelper.hasValidReason(intent)) {
            when {
                "room" == action -> {
                    // Same room-badge sum as in onStart.
                    val roomsList = RoomRepository.forAccount(this.account).load() as List<Room>?
                    var totalUnreadEvents = 0
                    roomsList?.forEach { totalUnreadEvents += it.badgeCount }
                    this.setNavBadge(R.id.action_rooms, totalUnreadEvents)
                }
                "notification" == action -> this.updateNotificationBadge()
                "markNotifications" == action -> this.updateNotificationBadge()
                "notificationType" == action -> {
                    this.updateNotificationBadge()
                    // The safe call skips the reload when no dialog is open.
                    notificationTypeAdapter?.reload()
                }
                "notificationConfig" == action -> {
                    this.updateNotificationBadge()
                    notificationTypeAdapter?.reload()
                }
                "version" == action -> this.updateVersionBanner()
            }
        }

        if (this.isForAccount(intent) && "badge" == action) {
            // The "more" tab's warning dot mirrors AppBootstrap.isBatteryOptimizationEnabled().
            this.setNavBadgeVisible(AppBootstrap.isBatteryOptimizationEnabled())
        }
    }

    /**
     * Adds seven actions to the base set, one for each branch handled in handleIntent.
     */
    override fun createActionFilters(): HashSet<String> {
        val actions = super.createActionFilters() as HashSet<String>
        actions.add("room")
        actions.add("notification")
        actions.add("markNotifications")
        actions.add("notificationType")
        actions.add("notificationConfig")
        actions.add("badge")
        actions.add("version")
        return actions
    }

    /**
     * enableEdgeToEdge runs before setContentView, and the toolbar is installed as the support
     * action bar before navButton is read from it.
     */
    override fun setupViews() {
        enableEdgeToEdge()
        setContentView(R.layout.activity_start)

        this.toolbar = findViewById<MyToolbar>(R.id.my_toolbar).apply {
            setSupportActionBar(this)
        }

        this.navButton = this.toolbar!!.getNavButtonView()

        val navDrawable = BadgeDrawable.create(this)
        navDrawable.backgroundColor = BitmapUtils.getCachedColor(this, R.color.warning)
        navDrawable.horizontalOffset = BitmapUtils.dpToPx(14)
        navDrawable.verticalOffset = BitmapUtils.dpToPx(14)
        this.navButtonBadge = navDrawable
    }

    companion object {
        /**
         * Holds a bottom-nav menu item id, with 0 meaning none yet. Being in the companion object,
         * it is shared by every instance of this activity.
         */
        @JvmField
        var selectedTab = 0

        /**
         * Index into fragments, or -1 before any tab has been selected; at -1,
         * onPrepareOptionsMenu hides all four menu items.
         */
        @JvmField
        var currentTab = -1

        @JvmField
        val iconNames = arrayOf("icon-inactive", "icon-task-list-flat", "icon-notification-list", "icon-notification")
    }
}
