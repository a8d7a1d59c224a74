/*
 * Checks the room card that opens when a room's picture is tapped on the Rooms tab. Opening a room
 * first and going back makes the list show the last message with its sender's name, which the
 * picture taps below rely on. The team room's card must show its details and no Delete, and its
 * Last message row opens R1's feed. The left private room's card shows a note and Delete.
 * Confirming the delete removes the user from R4 on the server and removes the row from the list.
 */
package com.sap.sports.teamone.v2.application

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * From logon, the Rooms tab (once First Team's chat brought the contacts in): First Team's picture shows its card with
 * name, short name, member count and the last message, no Delete; OK closes it, the last message opens the room. The
 * room that Mia left shows the note and Delete; Delete asks with a title and text, and the room is gone.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class RoomCardTest : RoomFeedDevice() {
    @Test
    fun roomCardShowsRoomOpensItAndDeletesLeftPrivateRoom() {
        logOn("anna.berg", "puck-2026")
        openRoom("First Team", 2)
        device.perform("back")
        // The last message with its sender's name is the sign that the contacts have arrived.
        waitFor { "Jonas Keller: Bring the white jerseys" in device.texts() }

        device.perform("picture First Team")
        assertTrue(device.texts().toString(), listOf("First Team", "FT", "2 members", "Last message", "Dec 12, 2026", "OK").all { it in device.texts() })
        assertFalse("no delete for a team room", "Delete" in device.texts())
        device.perform("tap OK")
        // Once OK closes the card, its texts are gone from the screen.
        assertFalse("Last message" in device.texts())
        device.perform("picture First Team")
        device.perform("tap Last message")
        waitFor { device.top is RoomFeedActivity }
        assertEquals("R1", (device.top as RoomFeedActivity).roomId)
        device.perform("back")

        device.perform("picture Mia Lund: I am leaving this chat")
        // The note is the room_add_members_info string formatted with an empty argument.
        assertTrue(device.texts().toString(), context.getString(R.string.room_add_members_info, "") in device.texts() && "Delete" in device.texts())
        device.perform("tap Delete")
        assertTrue(listOf(context.getString(R.string.room_delete_chat), context.getString(R.string.room_delete_chat_question)).all { it in device.texts() })
        device.perform("tap OK")
        // The user's id leaving R4's members on the server marks the deletion as done.
        waitFor { "P1001" !in server.rooms["R4"]!!.getJSONArray("members").toString() }
        assertTrue(server.requests.contains("DELETE ${messaging}room/R4"))
        assertFalse(device.texts().any { it.endsWith("I am leaving this chat") })
    }
}
