/*
 * Handles the results of the composer's activity launchers, with the action code deciding how the
 * untyped result O is cast, so pairing a code with the wrong launcher throws ClassCastException.
 * Captured photos and videos are registered in AttachmentRegistry as FeedItemAttachment entries
 * unless their URI is already attached, and the adapter then refreshes. The photo branch uses
 * host.tempUri and host.tempFile, which were set before the camera launch, and clears both after a
 * successful capture. Other branches rewrite an edited image in place and drop its cached
 * previews, or react to permission results by opening the panel, running a queued launch or
 * showing an empty state.
 */
package app.feed.ui

import android.net.Uri
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import app.core.AppBootstrap
import app.sync.SyncManagerBase
import app.util.BitmapUtils
import app.util.Logger
import com.sap.sports.teamone.v2.feed.FeedItemAttachment
import java.io.IOException

class AttachmentResultCallback<O>(val host: AttachmentOwner, val action: Int) : ActivityResultCallback<O> {
    override fun onActivityResult(result: O) {
        when (action) {
            0 -> {
                // Branches 0 and 1 both hand the picked list, whose entries may be null, to
                // removeInvalidUris.
                val uris = result as List<Uri?>
                host.removeInvalidUris(uris)
            }
            1 -> {
                val uris = result as List<Uri?>
                host.removeInvalidUris(uris)
            }
            2 -> {
                val success = result as Boolean
                if (success) {
                    var added = false
                    val h = host
                    val tempUri = h.tempUri
                    // A URI already in the registry is skipped, so a repeated result adds no
                    // duplicate, while the temp cleanup below still runs.
                    if (tempUri != null && !AttachmentRegistry.isAttached(tempUri)) {
                        val tempFile = h.tempFile
                        if (tempFile != null) {
                            var attachment: FeedItemAttachment? = null
                            // An empty or unreadable file leaves attachment null, and the toast
                            // below handles that case.
                            if (tempFile.length() == 0L) {
                                Logger.e(AttachmentRegistry::class.java, "camera image has length zero")
                            } else if (!tempFile.canRead()) {
                                Logger.e(AttachmentRegistry::class.java, "camera image unreadable")
                            } else {
                                val uri = SyncManagerBase.contentResolver.getType(tempUri)
                                // The type comes from the content resolver and falls back to
                                // image/jpeg when the resolver returns null.
                                val mimeType = uri ?: "image/jpeg"
                                attachment = FeedItemAttachment(tempUri, mimeType, null)
                            }
                            if (attachment == null || !attachment.isValid) {
                                AppBootstrap.showToast(R.string.action_require_option)
                            } else {
                                AttachmentRegistry.register(attachment, tempUri)
                            }
                            // added is set whenever a temp file existed, even on the toast path,
                            // so the adapter refreshes in both cases.
                            added = true
                        }
                    }
                    val h2 = host
                    val file2 = h2.tempFile
                    // The temp file is deleted whether or not an attachment was registered, and
                    // both temp fields are reset so the next capture starts empty.
                    if (file2 != null && file2.exists()) {
                        val file3 = h2.tempFile
                        file3!!.delete()
                    }
                    host.tempFile = null
                    host.tempUri = null
                    if (added) {
                        host.refreshAdapter()
                    }
                }
            }
            3 -> {
                val r = result as ActivityResult
                // -1 is Activity.RESULT_OK, and any other code leaves the registry unchanged.
                if (r.resultCode == -1) {
                    val intent = r.data
                    if (intent != null) {
                        val uri = intent.data
                        if (uri != null && !AttachmentRegistry.isAttached(uri)) {
                            val uri2 = SyncManagerBase.contentResolver.getType(uri)
                            // video/mp4 is used when the resolver reports no type.
                            val mimeType = uri2 ?: "video/mp4"
                            val attachment = FeedItemAttachment(uri, mimeType, null)
                            AttachmentRegistry.register(attachment, uri)
                            host.refreshAdapter()
                        }
                    }
                }
            }
            4 -> {
                val r = result as ActivityResult
                val resultCode = r.resultCode
                // The result code doubles as the orientation applied to the edited image
                if (resultCode == 3 || resultCode == 6 || resultCode == 8) {
                    val intent = r.data
                    if (intent != null) {
                        val attachmentId = intent.getStringExtra("attachmentId")
                        val fileId = intent.getStringExtra("fileId")
                        var attachment: FeedItemAttachment? = null
                        // A linear search takes the first registry entry with a matching
                        // attachmentId. Without an id, attachment stays null and nothing is
                        // rewritten.
                        if (attachmentId != null) {
                            val attachments = AttachmentRegistry.attachments
                            val it = attachments.iterator()
                            while (it.hasNext()) {
                                val a = it.next()
                                if (attachmentId == a.attachmentId) {
                                    attachment = a
                                    break
                                }
                            }
                        } else {
                            AttachmentRegistry.pendingPath
                        }
                        // The fileId must also match the found entry, and a result with a fileId
                        // that differs is dropped.
                        if (attachment != null && fileId != null && fileId == attachment.fileId) {
                            val file = attachment.temporaryFileDescriptor()
                            var mimeType: String? = null
                            run {
                                val rotated = try {
                                    // Suppose the result code is 6. The file is decoded with 3840
                                    // as the size argument, orientation 6 is applied, and the
                                    // result is saved over the same file with argument 92. An
                                    // IOException while decoding or rotating leaves mimeType null,
                                    // so no update follows.
                                    val bitmap = BitmapUtils.decodeScaledFile(file, 3840)
                                    BitmapUtils.applyOrientation(bitmap, resultCode)
                                } catch (ignored: IOException) {
                                    return@run
                                }
                                mimeType = BitmapUtils.saveBitmap(rotated, file, 92)
                            }
                            // The attachment is updated only when saveBitmap returned a type. Its
                            // thumbnail and both cached previews keyed by fileId are then dropped,
                            // so the refresh rebuilds them from the rewritten file.
                            if (mimeType != null) {
                                attachment.mimeType = mimeType
                                attachment.thumbnail = null
                                AppBootstrap.shortCache.remove(fileId)
                                host.account.previewStorage.remove(fileId)
                                host.refreshAdapter()
                            }
                        }
                    }
                }
            }
            5 -> {
                val granted = result as Boolean
                if (granted) {
                    val h = host
                    // pendingFlag true means permission was asked for a queued launch; it is
                    // cleared before launching so it runs once.
                    if (h.pendingFlag == true) {
                        h.pendingFlag = null
                        h.storagePermissionLauncher?.launch(h.storagePermission)
                    } else {
                        // A grant that has no queued launch opens the panel directly.
                        h.openPanel()
                    }
                } else {
                    val h = host
                    // On denial, a queued request is dropped and only the empty view is hidden.
                    // Otherwise the panel closes and the empty state shows.
                    if (h.pendingFlag == true) {
                        h.pendingFlag = null
                        h.emptyView.visibility = View.GONE
                    } else {
                        h.hidePanel()
                        h.showEmptyState()
                    }
                }
            }
            else -> {
                // Any other action reads the result as a grant flag: true shows the content, and
                // false hides the empty view.
                val b = result as Boolean
                if (b) {
                    host.showContent()
                } else {
                    host.emptyView.visibility = View.GONE
                }
            }
        }
    }
}
