/*
 * Checks the room details screen for a room where the user is admin and one where they are not.
 * openDetails opens a room, waits for a sender's name and taps the header. holder fetches a member
 * row's view holder, so SwipeItemCallback can be asked for each row's movement flags. In the admin
 * room the test edits the members locally, checks that back asks before discarding, then saves and
 * reads the members and each user's room list from the server. In the other room nothing may be
 * editable, and tapping a member opens a private chat that the server lists for both persons.
 */
package com.sap.sports.teamone.v2.application

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * From logon, the header of Parents (Anna is its admin) opens its details: counts, members, the add row; the
 * summary's long press mails the other member; Jonas Keller is added, Mia Lund swiped off, back asks first, and the
 * save sets the members on the server. In First Team (Anna is no admin) nothing can be edited, and a tap on Jonas
 * Keller opens the private chat with him, made on the server for both.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class RoomDetailsTest : RoomFeedDevice() {
    /** The room's details through its header, once the feed shows the sender's name (the contacts are synced). */
    private fun openDetails(name: String, messages: Int, sender: String): RoomDetailsActivity {
        openRoom(name, messages)
        waitFor { sender in device.texts() }
        // The room's name doubles as the header label to tap.
        device.perform("tap $name")   // the room header
        waitFor { device.top is RoomDetailsActivity }
        return device.top as RoomDetailsActivity
    }

    /**
     * Works only for rows that are already bound; the !! fails the test if the row at that
     * position is not.
     */
    private fun RoomDetailsActivity.holder(position: Int): RecyclerView.ViewHolder =
        membersList.findViewHolderForAdapterPosition(position)!!

    @Test
    fun adminEditsMembersNonAdminOpensPrivateChat() {
        logOn("anna.berg", "puck-2026")
        var details = openDetails("Parents", 1, "Mia Lund")
        assertTrue(device.texts().toString(), listOf("Parents", "2 members", "1 admin", "Anna", "Mia Lund").all { it in device.texts() })
        // Three items for the admin: the add row at position 0, then the two members.
        assertEquals("the admin's add row leads the members", 3, details.membersAdapter.itemCount)
        assertEquals(R.layout.item_room_add_members, details.membersAdapter.getItemViewType(0))
        assertTrue("no save button before an edit", details.addFab.visibility != View.VISIBLE)
        val swipe = SwipeItemCallback(details, 1)
        val flags = (0..2).map { swipe.getMovementFlags(details.membersList, details.holder(it)) }
        // Zero flags mean a row cannot move; only the other member's row has non-zero flags.
        assertEquals("the add row and the own row stay, Mia's row swipes", listOf(0, 0, 8224), flags)

        // printed captures the device output for the long press, where the mail hand-off shows its
        // recipient line.
        val mail = printed("longpress members_button")
        assertTrue(mail, "mail: to mia.lund@harbour-hockey.example\n" in mail)

        device.perform("tap Add members")
        // The order of the filtered texts is part of the check: the existing member's row comes
        // before the dialog's single entry.
        assertEquals("the dialog lists Jonas Keller, not the members", listOf("Mia Lund", "Jonas Keller"),
            device.texts().filter { it == "Jonas Keller" || it == "Mia Lund" })
        device.perform("tap Jonas Keller")
        device.perform("swipe Mia Lund")
        // The adapter already reflects both edits, while the server is not touched until the save.
        assertEquals(listOf("Anna", "Jonas Keller"), (details.membersAdapter.items as List<*>).map { it.toString() })
        device.perform("back")
        // Back with unsaved edits shows a confirmation instead of leaving; Cancel keeps the edits
        // and shows the save button.
        assertTrue("Discard the changes to the members?" in device.texts())
        device.perform("tap Cancel")
        assertTrue(details.addFab.visibility == View.VISIBLE)
        device.perform("tap add_member_fab")
        // The save counts as done once R2 has two members and P1002 is one of them.
        waitFor { server.rooms["R2"]!!.getJSONArray("members").length() == 2 && "P1002" in server.rooms["R2"]!!.getJSONArray("members").toString() }
        // Sorted before comparing, so the order of members on the server is not checked.
        assertEquals(listOf("P1001", "P1002"), server.rooms["R2"]!!.getJSONArray("members").let { m -> (0 until m.length()).map(m::getString) }.sorted())
        assertTrue(server.requests.contains("PUT ${messaging}room/R2/members"))
        // The added user now sees the room in their list, and the removed user no longer does.
        assertTrue("Parents" in api("jonas.keller", "blue-line-7", "rooms").toString())
        assertFalse("Parents" in api("mia.lund", "ice-rink-9", "rooms").toString())

        device.perform("back")
        details = openDetails("First Team", 4, "Jonas Keller")
        // Only the two member rows: there is no add row when the user is not admin.
        assertEquals("no add row", 2, details.membersAdapter.itemCount)
        assertTrue(details.addFab.visibility != View.VISIBLE)
        assertEquals("no row swipes", listOf(0, 0), (0..1).map { SwipeItemCallback(details, 1).getMovementFlags(details.membersList, details.holder(it)) })

        device.perform("tap Jonas Keller")
        waitFor { "Chat with Jonas Keller" in device.texts() }
        assertTrue(device.top is RoomFeedActivity)
        // single() requires exactly one private room with two members on the server.
        val privateRoom = server.rooms.values.single { it.getString("roomType") == "private" && it.getJSONArray("members").length() == 2 }
        assertEquals("""["P1001","P1002"]""", privateRoom.getJSONArray("members").toString())
        assertTrue(privateRoom.getString("roomId") in api("jonas.keller", "blue-line-7", "rooms").toString())
    }
}
