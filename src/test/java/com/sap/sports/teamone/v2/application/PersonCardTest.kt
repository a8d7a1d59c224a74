/*
 * Walks through person cards opened from the chat picker and the actions on them. The card helper
 * taps a person's picture and waits for a given text, so each step starts from a shown card.
 * printed() captures what the device logs for a tap, which is how the dialer, mail and maps
 * hand-offs are checked. Between card openings the test changes a person's details on the server,
 * so the next opening must show fresh data. A member added to a room before logon gives a person
 * who has no contact.
 */
package com.sap.sports.teamone.v2.application

import android.view.View
import app.util2.IconFactory
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * From logon, the picker's persons: Jonas Keller's picture shows his card with the details from the server
 * (assignment, birthday, phones, addresses that expand); the phone button lists both numbers and the dialer gets the
 * one picked, the one e-mail goes straight to the mail app, an address to maps; a new phone on the server shows when
 * the card opens again; Mia Lund's card shows her birth year only; Tom Weber (no contact) has no chat button; chat
 * opens the private chat with Jonas.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class PersonCardTest : RoomFeedDevice() {
    /**
     * The icon glyph of the chat button. The test counts how often it appears among the shown
     * texts to tell whether the button is there.
     */
    private val chat = IconFactory.getIconChar("icon-iconteamone")

    /**
     * Opens a person's card from their picture and asserts that the given text shows, printing all
     * texts if it does not.
     */
    private fun card(name: String, shows: String) {
        device.perform("picture $name")
        waitFor { shows in device.texts() }
        assertTrue(device.texts().toString(), shows in device.texts())
    }

    @Test
    fun personCardShowsDetailsAndReachesPhoneMailMapsAndChat() {
        // Done before logon, so the first sync already includes the added member.
        server.rooms["R3"]!!.getJSONArray("members").put("P1005")   // Tom Weber, no contact, joins Coaches
        logOn("anna.berg", "puck-2026")
        device.perform("tap fab")
        // The picker counts as ready once its person list has hidden the progress view.
        waitFor { (device.top as? SelectChatActivity)?.personList?.progressView?.visibility == View.GONE }

        card("Jonas Keller", "Coach at First Team")
        assertTrue(device.texts().toString(), listOf("Birthday", "3/21/94", "Phone (2)", "E-mail (1)", chat).all { it in device.texts() })
        device.perform("scroll Addresses (2)")
        // The addresses start collapsed, so the address text is absent until the header is tapped.
        assertFalse("rink" in device.texts())
        device.perform("tap Addresses (2)")
        assertTrue("expanded: both addresses", "rink" in device.texts())
        device.perform("tap " + IconFactory.getIconChar("icon-phone"))
        assertTrue("both numbers to pick from", "+49 40 555 0202" in device.texts() && "+49 40 555 0203" in device.texts())
        // Picking the second listed number must hand exactly that number to the dialer.
        assertTrue(printed("tap +49 40 555 0203").contains("dialer: tel:+49 40 555 0203"))
        assertTrue(printed("tap " + IconFactory.getIconChar("icon-mail")).contains("mail: to jonas.keller@harbour-hockey.example"))
        assertTrue(printed("tap rink").contains("maps: geo:0,0?q=Eisweg%203%2C%20Hamburg%2C%2020457%2C%20DE"))
        device.perform("tap OK")

        // Adds a third phone on the server after the card was shown once. The next opening must
        // show Phone (3), so the card must not keep reusing the first fetch.
        server.persons.details["P1002"]!!.getJSONArray("phones").put(JSONObject().put("value", "+49 40 555 0299").put("label", "club"))
        card("Jonas Keller", "Phone (3)")
        device.perform("tap OK")
        card("Mia Lund", "2011")
        assertTrue("Year of birth" in device.texts() && "Birthday" !in device.texts())
        // Counted rather than tested for presence, because the same glyph also appears outside the
        // card.
        assertEquals("the chat button and the last conversation's icon", 2, device.texts().count { it == chat })
        device.perform("tap OK")
        card("Tom Weber", "E-mail (1)")
        // Down to one: the only glyph left is the one outside the card.
        assertEquals("no chat button for a person who is no contact", 1, device.texts().count { it == chat })
        device.perform("tap OK")

        card("Jonas Keller", "Coach at First Team")
        device.perform("tap $chat")
        waitFor { "Chat with Jonas Keller" in device.texts() }
        assertTrue(device.top is RoomFeedActivity && "Chat with Jonas Keller" in device.texts())
    }
}
