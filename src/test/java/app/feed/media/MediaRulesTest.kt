/*
 * After form logon on RoomListDevice, one test checks in turn: attachmentType codes by MIME type
 * and isValid rejections; AttachmentDownloadTask throttling through a subclass whose
 * downloadContent throws a chosen failure; the prefMediaDownload values on mobile and Wi-Fi;
 * VideoMetadata's source choices; and the media viewer's visible menu items. Download metadata is
 * read back through DownloadMetadataCache, so each step sees the state the previous compute left
 * for that file id.
 */
package app.feed.media

import androidx.preference.PreferenceManager
import app.account.AccountCache
import app.account.AccountRecord
import app.sync.SyncManagerBase
import com.sap.sports.mobile.android.network.ex.HttpException
import com.sap.sports.teamone.v2.application.fragment.RoomListDevice
import com.sap.sports.teamone.v2.attachment.SportsFileMetadata
import com.sap.sports.teamone.v2.attachment.video.VideoMetadata
import com.sap.sports.teamone.v2.backend.ex.NonFatalProcessingException
import com.sap.sports.teamone.v2.feed.FeedItemAttachment
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The rules that the media jobs rest on, after form logon: an attachment's type from its MIME type and its validity;
 * the download task's throttling (a 404 blocks the file, a non-fatal error gives its attempt back, a success clears
 * all); the download setting with and without Wi-Fi; the video resource that VideoMetadata chooses; the viewer's
 * menu by page type, download and room state.
 */
@RunWith(RobolectricTestRunner::class)
class MediaRulesTest : RoomListDevice() {
    private fun attachment(json: String) = FeedItemAttachment(JSONObject(json), "R1", "M1", null)

    @Test
    fun typesThrottlingDownloadSettingAndVideoChoice() {
        logOn("anna.berg", "puck-2026")
        val account = AccountCache.instance.findByCredentials(server.url, "anna.berg") as AccountRecord

        // "image/PNG" shows that case does not matter, and text/plain and application/zip share
        // code 12.
        val types = listOf("image/PNG" to 1, "video/mp4" to 2, "application/pdf" to 3, "application/vnd.sap.sports.link" to 4,
            "audio/wav" to 11, "text/plain" to 12, "application/zip" to 12)
        // The MIME type is the assertion message, so a failure names the pair that broke.
        for ((mime, type) in types) assertEquals(mime, type, attachment("{\"fileId\":\"F9\",\"mimeType\":\"$mime\"}").attachmentType())
        assertTrue(attachment("{\"fileId\":\"F9\",\"mimeType\":\"text/plain\"}").isText())
        assertFalse("no file id", attachment("{\"mimeType\":\"image/png\"}").isValid())
        assertFalse("no type", attachment("{\"fileId\":\"F9\"}").isValid())
        assertFalse("a questionnaire without its content", attachment("{\"assetId\":\"A1\",\"assetContent\":{\"mimeType\":" +
            "\"application/vnd.sap.sports.questionnaire\"}}").isValid())

        // The subclass replaces only downloadContent, so compute's throttling around it runs
        // unchanged; ran records whether compute got as far as the download.
        fun download(fileId: String, failure: Exception?) = object : AttachmentDownloadTask(account, attachment("{\"fileId\":\"$fileId\"," +
            "\"mimeType\":\"image/png\"}"), 4.toByte(), null) { var ran = false
            override fun downloadContent(): Any { ran = true; if (failure != null) throw failure; return "done" } }
        fun metadata(fileId: String): SportsFileMetadata = DownloadMetadataCache.forFileId(account, fileId).getOrCreateMetadata()
        // runCatching drops the thrown failure, since only the metadata it leaves behind is
        // checked.
        runCatching { download("FNOTFOUND", HttpException(404)).compute() }
        assertTrue(metadata("FNOTFOUND").downloadIsFinallyBlocked)
        val blocked = download("FNOTFOUND", null)
        // A finally blocked file fails in compute before downloadContent, so ran stays false.
        assertTrue("blocked for good", runCatching { blocked.compute() }.isFailure && !blocked.ran)
        runCatching { download("FBUSY", NonFatalProcessingException("busy")).compute() }
        assertEquals("attempt given back", 0, metadata("FBUSY").downloadAttemptNumber)
        runCatching { download("FBROKEN", HttpException(500)).compute() }
        // A 500 counts one attempt without blocking the file, unlike the 404 above.
        assertEquals(1, metadata("FBROKEN").downloadAttemptNumber)
        assertFalse(metadata("FBROKEN").downloadIsFinallyBlocked)
        download("FBROKEN", null).compute()
        assertEquals("success clears", 0, metadata("FBROKEN").downloadAttemptNumber)

        val settings = PreferenceManager.getDefaultSharedPreferences(context)
        for (network in listOf("mobile", "wifi")) {
            device.perform("network $network")
            // "0" turns downloads off, "1" allows them only on Wi-Fi and "2" on any network;
            // commit writes synchronously, so the next check sees the new value.
            for ((value, enabled) in listOf("0" to false, "1" to (network == "wifi"), "2" to true)) {
                settings.edit().putString("prefMediaDownload", value).commit()
                assertEquals("$value on $network", enabled, SyncManagerBase.monitor.isMediaDownloadEnabled())
            }
        }

        fun source(mime: String, w: Int, download: Boolean, original: Boolean = false) = JSONObject().put("mimeType", mime).put("width", w)
            .put("height", w / 2).put("isDownloadable", download).put("isOriginal", original)
        val video = VideoMetadata(JSONObject().put("fileId", "FV").put("details", JSONObject().put("v2", JSONObject().put("isFinal", true)
            .put("sources", listOf(source("video/mp4", 4000, true), source("video/mp4", 400, true), source("video/mp4", 200, true),
                source("video/mp4", 1920, false), source("image/jpeg", 320, false), source("image/jpeg", 640, false), source("video/mp4", 3840, true, true))
                .let { org.json.JSONArray(it) }))))
        // The downloadable MP4s are 4000, 400, 200 and the original 3840 wide, while 1920 is not
        // downloadable; 400 is expected over all of them.
        assertEquals("largest downloadable within the screen", 400, video.findDownloadableVideoResource().width)
        // Of the two JPEG sources, 320 and 640, the wider wins.
        assertEquals("largest JPEG", 640, video.findPreviewResource().width)
        // The source flagged isOriginal is found, though it is also downloadable.
        assertEquals(3840, video.findOriginalResource().width)

        // Four bytes stored under FSTORED make that file count as downloaded for the menu checks.
        account.attachmentStorage.put(ByteArray(4), "FSTORED")
        fun menu(mime: String, fileId: String, locked: Boolean): List<String> {
            val menu = androidx.appcompat.view.menu.MenuBuilder(context)
            android.view.MenuInflater(context).inflate(com.sap.sports.teamone.R.menu.menu_media_slide_cc, menu)
            // The activity is created with its constructor rather than launched, its fields are
            // set directly, and only onPrepareOptionsMenu runs on a freshly inflated menu.
            val viewer = com.sap.sports.teamone.v2.application.MediaSlideActivity()
            viewer.account = account
            viewer.attachments = arrayOf(attachment("{\"fileId\":\"$fileId\",\"mimeType\":\"$mime\"}"))
            viewer.locked = locked
            viewer.videoCollaboration = true
            viewer.onPrepareOptionsMenu(menu)
            // Titles of the visible items only, in menu order.
            return (0 until menu.size()).map { menu.getItem(it) }.filter { it.isVisible }.map { it.title.toString() }
        }
        assertEquals(listOf("Share", "Open with", "Save"), menu("image/png", "FSTORED", false))
        assertEquals("a locked room", emptyList<String>(), menu("image/png", "FSTORED", true))
        assertEquals("not downloaded", emptyList<String>(), menu("application/pdf", "FMISSING", false))
        // With videoCollaboration set, a video not yet stored offers Comment and Download.
        assertEquals(listOf("Comment", "Download"), menu("video/mp4", "FMISSING", false))
        assertEquals(listOf("Comment", "Share", "Open with", "Save"), menu("video/mp4", "FSTORED", false))
    }
}
