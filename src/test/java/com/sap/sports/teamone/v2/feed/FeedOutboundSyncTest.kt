/*
 * Checks that FeedOutboundSync.toJson compares an edited FeedItem with its earlier state for one
 * person id and writes only the differences. item() parses the same JSON on every call, so each
 * edited copy starts equal to old.
 */
package com.sap.sports.teamone.v2.feed

import org.joda.time.DateTime
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A changed message carries only what changed: the new read confirmation, the person's new or withdrawn reaction. */
@RunWith(RobolectricTestRunner::class)
class FeedOutboundSyncTest {
    private fun item() = FeedItem(JSONObject("{\"messageId\":\"M1\",\"messageContent\":{\"roomId\":\"R1\",\"text\":\"Hi\"," +
        "\"readConfirmationRequested\":true},\"messageStatus\":{\"reactionsStatus\":[{\"personId\":\"P2\",\"reaction\":\"❤️\"}]}}"))

    @Test
    fun changedFieldsOnly() {
        val old = item()
        val unchanged = FeedOutboundSync.toJson(item(), old, "P1")
        assertFalse(unchanged.has("readConfirmedAt") || unchanged.has("reaction"))

        val confirmed = item().apply { readConfirmedAt = DateTime.parse("2026-12-14T10:00:00.000Z") }
        val json = FeedOutboundSync.toJson(confirmed, old, "P1")
        assertEquals("2026-12-14T10:00:00.000Z", json.getString("readConfirmedAt"))
        assertFalse(json.has("reaction"))
        assertFalse("a confirmation goes out once", FeedOutboundSync.toJson(confirmed, confirmed, "P1").has("readConfirmedAt"))

        val reacted = item().apply { setReaction("P1", "👍") }
        assertEquals("👍", FeedOutboundSync.toJson(reacted, old, "P1").getString("reaction"))
        // P2's heart was already in the old item, so asking for P2 finds no change.
        assertFalse("another's reaction is not the person's", FeedOutboundSync.toJson(reacted, old, "P2").has("reaction"))
        // The arguments are swapped here: the new state lacks the reaction P1 had before, so
        // reaction is written as JSON null, which has() still counts as present.
        val withdrawn = FeedOutboundSync.toJson(old, reacted, "P1")
        assertTrue(withdrawn.has("reaction") && withdrawn.isNull("reaction"))
    }
}
