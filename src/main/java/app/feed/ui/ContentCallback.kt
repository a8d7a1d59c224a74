/*
 * Logs the outcome of attachment downloads and, for two backend-processing exceptions, hands the
 * attachment to an automatic retry downloader. `target` must hold an `AccountRecord` and `state`
 * an optional `Room`. `onFinished` casts both, and `onError` casts `target` for those two
 * exceptions, so any other type there throws `ClassCastException`. Retry tasks live in each
 * downloader's `activeRequests` map under an "accountId-fileId" key and are created or reused
 * while that map is locked, so repeated errors for one attachment share one task. `onFinished`
 * passes the room to `RoomRemover.notifyRoom` when one was given, and otherwise only logs.
 */
package app.feed.ui

import app.account.AccountRecord
import app.feed.media.AttachmentListener
import app.feed.media.AutoImageDownloader
import app.feed.media.AutoMediaDownloader
import notification.RoomRemover
import app.media.AttachmentDownloader
import app.util.Logger
import com.sap.sports.teamone.v2.backend.ex.NonFatalProcessingException
import com.sap.sports.teamone.v2.backend.ex.VideoPreviewProcessedByBackendException
import com.sap.sports.teamone.v2.backend.ex.VideoProcessedByBackendException
import com.sap.sports.teamone.v2.feed.FeedItemAttachment
import com.sap.sports.teamone.v2.room.Room

// kind selects which of the combined behaviours an instance serves
class ContentCallback(val kind: Int, var target: Any?,
        val state: Any?) : AttachmentListener {

    override fun onError(exception: Exception, attachment: FeedItemAttachment) {
        // Non-fatal processing errors are logged at debug level only and all others as errors.
        // Logging comes before the retry checks, so every error is logged, including those that
        // then get a retry.
        when (exception) {
            is NonFatalProcessingException -> {
                if (Logger.isDebugEnabled()) {
                    Logger.debug(ContentCallback::class.java,
                            "Failed to download attachment ${attachment.fileId}, exception: ${exception.message}")
                }
            }
            else -> {
                Logger.error(ContentCallback::class.java,
                        "Failed to download attachment ${attachment.fileId}, exception: ${exception.message}")
            }
        }

        // A missing preview gets a retry only when media download is enabled and `previewStorage`
        // does not already hold this file id.
        if (exception is VideoPreviewProcessedByBackendException) {
            val account = target as AccountRecord
            if (AutoMediaDownloader.isMediaDownloadEnabled()
                    && !account.previewStorage.contains(attachment.fileId)) {
                // Keys tie a task to one account and one file, e.g. account "a1" and file "f9"
                // give "a1-f9".
                val key = "${account.accountId}-${attachment.fileId}"
                val requests = AutoMediaDownloader.activeRequests
                // Holding the map's lock makes the lookup and insert one step, so two errors
                // arriving together for the same key cannot both create a task.
                synchronized(requests) {
                    // Any value stored under this key that is not an `AutoMediaDownloader` makes
                    // this cast throw.
                    var task = requests[key] as AutoMediaDownloader?
                    if (task == null) {
                        if (Logger.isDebugEnabled()) {
                            Logger.debug(AutoMediaDownloader::class.java, "Scheduled key $key")
                        }
                        task = AutoMediaDownloader(account, attachment, key)
                        requests[key] = task
                        task.scheduleRetry()
                    } else {
                        if (Logger.isDebugEnabled()) {
                            Logger.debug(AutoMediaDownloader::class.java, "Collected key $key")
                        }
                        // A task that already exists is reused: its attempt count restarts from
                        // zero before it is scheduled again, rather than a second task being
                        // added.
                        task.attempts = 0
                        task.scheduleRetry()
                    }
                }
            }
        }

        // The same pattern applies for a processed video. Here the image downloader and
        // `attachmentStorage` decide whether to schedule, and `AutoImageDownloader.activeRequests`
        // keeps the tasks.
        if (exception is VideoProcessedByBackendException) {
            val account = target as AccountRecord
            if (AutoImageDownloader.isAutoDownloadEnabled()
                    && !account.attachmentStorage.contains(attachment.fileId)) {
                val key = "${account.accountId}-${attachment.fileId}"
                val requests = AutoImageDownloader.activeRequests
                synchronized(requests) {
                    var task = requests[key] as AutoImageDownloader?
                    if (task == null) {
                        if (Logger.isDebugEnabled()) {
                            Logger.debug(AutoImageDownloader::class.java, "Scheduled key $key")
                        }
                        task = AutoImageDownloader(account, attachment, key)
                        requests[key] = task
                        task.scheduleRetry()
                    } else {
                        if (Logger.isDebugEnabled()) {
                            Logger.debug(AutoImageDownloader::class.java, "Collected key $key")
                        }
                        task.attempts = 0
                        task.scheduleRetry()
                    }
                }
                return
            }
        }
    }

    override fun onSuccess(attachment: FeedItemAttachment) {
        if (Logger.isDebugEnabled()) {
            Logger.debug(ContentCallback::class.java, "Downloaded attachment ${attachment.fileId}")
        }
    }

    override fun onFinished() {
        // A null `state` means no notification room, and only a log line follows.
        val account = target as AccountRecord
        val room = state as Room?
        if (room != null) {
            if (Logger.isDebugEnabled()) {
                Logger.debug(AttachmentDownloader::class.java,
                        "Attachment download finished for account: ${account.accountId}, notification room: ${room.roomId}")
            }
            RoomRemover.notifyRoom(account, room)
            return
        }
        if (Logger.isDebugEnabled()) {
            Logger.debug(AttachmentDownloader::class.java,
                    "Attachment download finished for account: ${account.accountId}, no notification")
        }
    }
}
