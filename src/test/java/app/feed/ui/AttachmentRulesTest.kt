/*
 * Two tests: one passes files written to DeviceFiles.folder through AttachmentRegistry.addFromUri
 * and checks the size refusal and the chosen MIME types; the other turns viewer JSON into
 * ReactionEntry objects with FeedItemStateRequest.parseEntries. AttachmentRegistry.attachments is
 * reached through the class, so it is cleared after each test to keep entries from reaching the
 * next.
 */
package app.feed.ui

import android.net.Uri
import app.account.AccountRecord
import app.teamone.parsers.PersonCache
import com.sap.sports.teamone.v2.person.Person
import device.DeviceFiles
import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import request.FeedItemStateRequest

/** The rules of picked attachments (size limit, MIME type) and of a message's state (its viewers). */
@RunWith(RobolectricTestRunner::class)
class AttachmentRulesTest {
    private val files = DeviceFiles(androidx.test.core.app.ApplicationProvider.getApplicationContext())

    @After
    fun clear() = AttachmentRegistry.attachments.clear()

    private fun file(name: String, bytes: ByteArray? = null, size: Long? = null): Uri {
        val f = File(DeviceFiles.folder, name)
        // A given size makes a file of that length without writing content; otherwise bytes must
        // be passed, as bytes!! throws on null.
        if (size != null) java.io.RandomAccessFile(f, "rw").use { it.setLength(size) } else f.writeBytes(bytes!!)
        return Uri.parse("content://${DeviceFiles.AUTHORITY}/$name")
    }

    @Test
    fun sizeLimitAndMimeTypes() {
        // 262 144 000 bytes is 250 × 1024 × 1024; a file of that size is refused with a toast and
        // nothing is registered.
        AttachmentRegistry.addFromUri(file("match.mp4", size = 262_144_000L), null)
        assertTrue(AttachmentRegistry.attachments.isEmpty())
        assertEquals("The attachment is too large.", ShadowToast.getTextOfLatestToast())

        val png = file("photo.png", byteArrayOf(1, 2, 3))
        AttachmentRegistry.addFromUri(png, "text/plain")   // the provider's type comes first
        AttachmentRegistry.addFromUri(file("scan.bin", byteArrayOf(-1, -40, 0, 0)), null)   // JPEG's FF D8
        // Two bytes with no recognised signature give application/octet-stream.
        AttachmentRegistry.addFromUri(file("notes.bin", byteArrayOf(70, 70)), null)
        assertEquals(listOf("image/png", "image/jpeg", "application/octet-stream"), AttachmentRegistry.attachments.map { it.mimeType })
        assertTrue(AttachmentRegistry.isAttached(png))
        // Each temporaryFileDescriptor's length matches the bytes written: 3, 4 and 2, in call
        // order.
        assertEquals(listOf(3L, 4L, 2L), AttachmentRegistry.attachments.map { it.temporaryFileDescriptor().length() })
    }

    @Test
    fun stateEntriesOfKnownPersonsWithTheirTimes() {
        val persons = PersonCache(AccountRecord("a1", "jonas.keller", "https://localhost"))
        persons.personsById["P1001"] = Person(JSONObject().put("personId", "P1001").put("firstName", "Anna"))
        // P9999 is not in personsById, so its entry is dropped, leaving one.
        val viewers = JSONArray().put(JSONObject().put("personId", "P1001").put("viewedAt", "2026-05-02T10:00:00.000Z")
            .put("readConfirmedAt", "2026-05-02T10:05:00.000Z")).put(JSONObject().put("personId", "P9999").put("viewedAt", "2026-05-02T11:00:00.000Z"))
        val entries = FeedItemStateRequest.parseEntries(persons, viewers, "viewedAt", "readConfirmedAt").map { it as app.feed.ReactionEntry }
        assertEquals(1, entries.size)
        assertEquals("P1001", entries[0].person.personId)
        // The end time comes from readConfirmedAt, the fourth argument, and the start time from
        // viewedAt, the third.
        assertEquals(org.joda.time.DateTime.parse("2026-05-02T10:05:00.000Z").millis, entries[0].endTime.millis)
        assertEquals(org.joda.time.DateTime.parse("2026-05-02T10:00:00.000Z").millis, entries[0].startTime.millis)
        // With a null end key the entry has no endTime.
        val replies = FeedItemStateRequest.parseEntries(persons, JSONArray().put(JSONObject().put("personId", "P1001")), "postedAt", null)
        assertNull((replies.single() as app.feed.ReactionEntry).endTime)
        // A null array gives an empty list rather than an exception.
        assertTrue(FeedItemStateRequest.parseEntries(persons, null, "viewedAt", null).isEmpty())
    }
}
