/*
 * Shows a room's member summary and a member list that admins can edit by swiping. Pending
 * additions and removals are kept in two lists, and refreshMembers applies them on top of the
 * stored members. Those lists also drive the back callback and the save button through
 * updateButtons, and saveMembers writes them to a copy of the room. Sync broadcasts for person,
 * feed and file refresh either the list or the summary.
 */
package com.sap.sports.teamone.v2.application

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.feed.ui.FeedCacheEntry
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.sap.sports.mobile.android.util.StreamUtil
import com.sap.sports.teamone.v2.person.Person
import com.sap.sports.teamone.v2.room.Room
import java.util.ArrayList
import java.util.Collections
import java.util.HashSet
import java.util.LinkedList
import profile.PersonDetailsTask
import app.feed.CollectionUtils
import app.logon.BackPressedCallback
import app.sync3.SyncHelper

class RoomDetailsActivity : RoomBaseActivity() {

    lateinit var membersButton: View
    lateinit var membersLayout: View
    lateinit var memberCountText: TextView
    lateinit var adminCountText: TextView
    @JvmField var countText: TextView? = null
    lateinit var membersList: RecyclerView
    lateinit var membersAdapter: MultiTypeAdapter
    lateinit var dragHelper: ItemTouchHelper
    lateinit var addFab: FloatingActionButton
    @JvmField var isAdmin = false
    /**
     * These are pending edits that are not yet saved. They survive refreshMembers, which rebuilds
     * the list from the stored members and applies them again.
     */
    @JvmField val removedPersons = ArrayList<Any>()
    @JvmField val addedPersons = ArrayList<Any>()
    /**
     * Starts disabled, and updateButtons enables it only while edits are pending.
     */
    val backCallback = BackPressedCallback(this, 3).apply { isEnabled = false }

    /**
     * Counts the members and how many of them are in currentAdminMembers; for example, 5 members
     * of whom 2 are admins give counts 5 and 2 for the plural strings. With 0 members the
     * listeners are removed and the layout is made invisible but still takes its space.
     */
    fun updateSummary() {
        val persons = CollectionUtils.loadRoomMembers(account, room)
        val members = persons.size
        val admins = persons.count { room.currentAdminMembers.contains(it.personId) }
        memberCountText.text = resources.getQuantityString(R.plurals.room_members, members, members)
        adminCountText.text = resources.getQuantityString(R.plurals.room_admins, admins, admins)
        membersButton.setOnClickListener(if (members == 0) null else RoomDetailsClickListener(this, 0))
        membersButton.setOnLongClickListener(if (members == 0) null else MembersLongClickListener(this, persons))
        membersLayout.visibility = if (members == 0) View.INVISIBLE else View.VISIBLE
    }

    /**
     * Rebuilds the items from the stored members, adds pending additions, drops pending removals
     * and then sorts. For example, stored [A,B] with added [C] and removed [A] shows [B,C], and
     * the count text shows 2.
     */
    fun refreshMembers() {
        updateRoom()
        membersAdapter.items = CollectionUtils.loadRoomMembers(account, room) as LinkedList<Any>?
        (membersAdapter.items as LinkedList<Any>).addAll(addedPersons)
        (membersAdapter.items as LinkedList<Any>).removeAll(removedPersons)
        Collections.sort(membersAdapter.items as LinkedList<Person>)
        countText?.text =
            resources.getQuantityString(R.plurals.room_member_list, (membersAdapter.items as LinkedList<*>).size, (membersAdapter.items as LinkedList<*>).size)
        membersAdapter.notifyDataSetChanged()
    }

    /**
     * The edits are applied to a deep copy, so the room held here stays unchanged. The pending
     * lists are cleared before the save is issued.
     */
    fun saveMembers() {
        val copyRoom = StreamUtil.deepCopy(room) as Room?
        for (item in addedPersons) copyRoom!!.currentMembers.add((item as Person).personId)
        for (item in removedPersons) copyRoom!!.currentMembers.remove((item as Person).personId)
        addedPersons.clear()
        removedPersons.clear()
        SyncHelper.saveObject(account, copyRoom!!)
    }

    fun updateButtons() {
        backCallback.isEnabled = addedPersons.isNotEmpty() || removedPersons.isNotEmpty()
        // The button saves the members (RoomDetailsClickListener action 1), so it is hidden with no
        // pending edits and shown otherwise.
        if (removedPersons.isEmpty() && addedPersons.isEmpty()) addFab.hide()
        else addFab.show()
    }

    override fun setupViews() {
        setContentView(R.layout.activity_room_details)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        membersButton = this.findViewById<View>(R.id.members_button)
        membersLayout = this.findViewById<View>(R.id.members_layout)
        memberCountText = this.findViewById<TextView>(R.id.member_count)
        adminCountText = this.findViewById<TextView>(R.id.admin_count)
        countText = this.findViewById<TextView>(R.id.members_list_count)
        footerView = this.findViewById<View>(R.id.members_footer)
        membersList = this.findViewById<RecyclerView>(R.id.members_list)
        val addButton = this.findViewById<View>(R.id.add_member_fab)
        addFab = addButton as FloatingActionButton
        addButton.setOnClickListener(RoomDetailsClickListener(this, 1))
        membersAdapter = MultiTypeAdapter(this)
        membersList.adapter = membersAdapter
        detailText?.setText(if (room?.isPrivate() == true) R.string.room_private_detail else R.string.room_public_detail)
        val admins = room?.currentAdminMembers
        // Admin status is set once at creation from the room's admin list, and only admins get the
        // swipe helper in onStart.
        isAdmin = (room != null) && (admins?.contains(account.personId) == true)
        dragHelper = ItemTouchHelper(SwipeItemCallback(this, 1))
        this.onBackPressedDispatcher.addCallback(this, backCallback)
    }

    override fun onStart() {
        super.onStart()
        refreshMembers()
        updateSummary()
        updateButtons()
        // The helper is attached on each start and detached in onStop, so swiping works only
        // between the two.
        if (isAdmin) dragHelper.attachToRecyclerView(membersList)
        // Loads the details of every member that is not cached yet
        (membersAdapter.items as List<Person>?)
            ?.forEach { person -> if (!account.objectStore.contains("DetailedPerson-" + person.personId)) PersonDetailsTask(account, person.personId, null).schedule(1) }
    }

    override fun onStop() {
        dragHelper.attachToRecyclerView(null)
        super.onStop()
    }

    override fun handleIntent(intent: Intent) {
        super.handleIntent(intent)
        // Only broadcasts for this account with a valid sync reason are handled. A person change
        // rebuilds the list, while file and feed changes redo only the summary.
        if (isForAccount(intent) && SyncHelper.hasValidReason(intent))
            when (intent.action) {
                "file" -> updateSummary()
                "person" -> refreshMembers()
                "feed" -> updateSummary()
            }
    }

    override fun createActionFilters(): HashSet<String> {
        // Adds to the parent's filter set so that handleIntent receives these three actions.
        return (super.createActionFilters() as HashSet<String>).also {
            it.add("person")
            it.add("feed")
            it.add("file")
        }
    }

    companion object {
        const val DEFAULT_FLAGS = 0
    }
}
