/*
 * Covers private chats started from the picker, and deleting a private room that its other member
 * has left. It also covers two failing person lookups and saving a room the local list lacks.
 * pickMia drives the picker and returns the opened room's id; it is called twice so the second
 * call can show that no new room was made. After the deletion, the test calls PersonCardHelper and
 * AccountSwitchCallback directly on the top activity and tells their errors apart by the toast
 * count. Last, it saves a copied room through SyncHelper and checks that no request went out and
 * the error log is empty.
 */
package com.sap.sports.teamone.v2.application

import android.view.View
import app.account.AccountCache
import app.account.AccountRecord
import app.room.RoomRepository
import app.sync3.ErrorLog
import app.sync3.SyncHelper
import com.sap.sports.mobile.android.util.StreamUtil
import com.sap.sports.teamone.v2.room.Room
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * From logon, the Rooms tab's button opens the picker: the other persons without a spinner, a search; a tap on Mia
 * Lund opens the private chat with her, made on the server once; the room that Mia left is deleted from its details
 * ("Delete this chat") and leaves the Rooms tab and the server. A lookup of an unknown person and a lookup that names
 * no room end in their message; a room missing from the local list is only stored there.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class PrivateChatTest : RoomFeedDevice() {
    /**
     * Must start on the Rooms tab. It leaves the private chat open and returns that room's id; two
     * backs lead to the Rooms tab again.
     */
    private fun pickMia(): String {
        device.perform("tap fab")
        waitFor { (device.top as? SelectChatActivity)?.personList?.progressView?.visibility == View.GONE }
        val picker = device.top as SelectChatActivity
        // The picker lists only the other persons, in this order; the logged-on user is not among
        // them.
        assertEquals(listOf("Jonas Keller", "Mia Lund"), picker.personList.filteredPersons.map { it.toString() })
        // Typing a prefix filters the persons, and no room matches it, so the room list is empty.
        device.perform("type select_chat_search mi")
        assertEquals(listOf("Mia Lund"), picker.personList.filteredPersons.map { it.toString() })
        assertTrue(picker.roomList.filteredRooms.isEmpty())
        device.perform("tap Mia Lund")
        waitFor { "Chat with Mia Lund" in device.texts() }
        return (device.top as RoomFeedActivity).roomId
    }

    @Test
    fun pickerOpensPrivateChatOnceAndLeftRoomIsDeleted() {
        logOn("anna.berg", "puck-2026")
        val roomId = pickMia()
        // The new room on the server holds exactly the two person ids, in this order.
        assertEquals("""["P1001","P1003"]""", server.rooms[roomId]!!.getJSONArray("members").toString())
        val rooms = server.rooms.size
        device.perform("back")
        device.perform("back")
        // A second pick must reuse the room: the same id comes back and the server's room count
        // stays the same.
        assertEquals("the same room again, none added", roomId, pickMia())
        assertEquals(rooms, server.rooms.size)
        device.perform("back")
        device.perform("back")

        // the row of the room that Mia left has no name; its message shows (with her name once the contacts are in)
        openRoom(device.texts().first { it.endsWith("I am leaving this chat") }, 1)
        device.perform("tap toolbar_name")
        waitFor { device.top is RoomDetailsActivity }
        val details = device.top as RoomDetailsActivity
        // Two items: the remaining member's row and, at position 1, the delete row, which uses the
        // item_member_add layout.
        assertEquals("a private room with one member: the member and the delete row", 2, details.membersAdapter.itemCount)
        assertEquals(R.layout.item_member_add, details.membersAdapter.getItemViewType(1))
        device.perform("tap Delete this chat")
        device.perform("tap Delete")
        // The deletion counts as done once the user's id is gone from R4's members on the server
        // and StartActivity is on top.
        waitFor { "P1001" !in server.rooms["R4"]!!.getJSONArray("members").toString() && device.top is StartActivity }
        assertTrue(server.requests.contains("DELETE ${messaging}room/R4"))
        // The user's own room list on the server no longer includes R4.
        assertFalse("R4" in api("anna.berg", "puck-2026", "rooms").toString())
        assertTrue("still logged on, on the Rooms tab" , device.top is StartActivity && "Rooms" in device.texts())
        assertFalse(device.texts().any { it.endsWith("I am leaving this chat") })

        val account = AccountCache.instance.findByCredentials(server.url, "anna.berg") as AccountRecord
        val top = device.top!!
        // Toasts are counted before the direct calls, so each error shows as one more toast.
        val toasts = ShadowToast.shownToastCount()
        // An id the server does not know, so the lookup must end in the failure toast.
        PersonCardHelper.openPersonDetails(account, top, "P9999", null, false)
        waitFor { ShadowToast.shownToastCount() > toasts }
        val message = context.getString(R.string.error_process_community_message_failed)
        assertEquals("an unknown person (404)", message, ShadowToast.getTextOfLatestToast())
        // The callback gets a null result. It must add a second toast and leave the same activity
        // on top.
        AccountSwitchCallback(top, account, null, false).onSuccess(null)
        assertEquals("a lookup that names no room", toasts + 2, ShadowToast.shownToastCount())
        assertTrue(device.top === top)

        // a room that the local list lacks (the server made it): nothing is sent, it takes its place in the list
        val room = StreamUtil.deepCopy(RoomRepository.forAccount(account).findRoom("R1")) as Room
        room.roomId = "R9"
        val calls = server.requests.size
        SyncHelper.saveObject(account, room)
        waitFor { RoomRepository.forAccount(account).findRoom("R9") != null }
        // Saving must send no request, and the persisted error log must load as null.
        assertEquals(calls, server.requests.size)
        assertNull((SyncHelper.getOrCreatePersistenceObject(account, "Error") as ErrorLog).load())
    }
}
