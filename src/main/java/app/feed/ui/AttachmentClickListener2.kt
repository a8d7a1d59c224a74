/*
 * Routes clicks on the feed composer's attachment and audio controls to the AttachmentOwner host,
 * with the action code fixed at construction choosing one branch for each listener instance. The
 * playback branches go through host.audioController and the holder in host.playbackState, and one
 * branch stops and rebuilds the shared MediaPlayer. The capture branches prepare a shared file and
 * content URI in host.tempFile and host.tempUri, which the camera branch of
 * AttachmentResultCallback reads back, and then fire the host's launchers. Several launchers are
 * asserted non-null, so they must be registered before any click arrives.
 */
package app.feed.ui

import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.ImageButton
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import app.attachment.viewer.ViewerHideTask
import app.core.AppBootstrap
import app.feed.media.AudioPlaybackController
import app.util.Logger

/**
 * Actions 0 to 11 and 13 have their own branches, and 12 or any other value takes the else branch.
 */
class AttachmentClickListener2(val host: AttachmentOwner, val action: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            0 -> {
                val ctrl = host.audioController
                val holder = host.playbackState
                // The same button toggles: a playing holder is paused, and any other holder starts
                // playing.
                if (ctrl.isPlayingHolder(holder)) ctrl.pausePlayback(holder) else ctrl.startPlayback(holder)
            }
            1 -> {
                // The composer state is reset first, and any running recording is finished with
                // code 0 before the player is touched.
                host.editedItem = null
                host.isPendingHintShown = false
                if (AudioPlaybackController.recording) host.finishRecording(0)
                val ctrl = host.audioController
                val activeHolder = ctrl.currentHolder
                ctrl.removeProgressTicker()
                val player = ctrl.mediaPlayer
                if (player != null) {
                    if (player.isPlaying) ctrl.mediaPlayer?.stop()
                    // The player is read again from the controller after stop, and the completion
                    // and seek listeners are cleared before reset so the old listeners are no
                    // longer called.
                    val p2 = ctrl.mediaPlayer
                    if (p2 != null) {
                        p2.setOnCompletionListener(null)
                        ctrl.mediaPlayer?.setOnSeekCompleteListener(null)
                        ctrl.mediaPlayer?.reset()
                    }
                }
                // The holder captured before the reset gets its play icon and play state back,
                // because currentHolder is cleared next.
                if (activeHolder != null) {
                    (activeHolder.playButton as ImageButton).setImageResource(R.drawable.play_black_button)
                    activeHolder.resetPlayState()
                }
                ctrl.currentHolder = null
                // initPlayer runs only after currentHolder is null, so the rebuilt player starts
                // with no holder bound.
                ctrl.initPlayer()
                host.refreshInputState()
                if (host.statusView.visibility == View.VISIBLE) {
                    // While the status view is visible, ViewerHideTask with code 2 runs 100 ms
                    // later instead of right away.
                    host.statusView.postDelayed(ViewerHideTask(host, 2), 100L)
                }
            }
            2 -> host.closeDialog()
            3 -> host.closeDialog()
            4 -> {
                // The hint view's visibility decides the direction. When it is GONE the panel
                // opens after prepareRequest, either directly or through the record-permission
                // launcher when needsPermission holds, and otherwise the panel hides. Both paths
                // then pause the feed, and a callback that is not FeedCallbacks throws at the
                // cast.
                if (host.hintView.visibility == View.GONE) {
                    host.prepareRequest()
                    if (host.needsPermission) {
                        host.recordPermissionLauncher?.launch(host.recordPermission)
                    } else {
                        host.openPanel()
                    }
                } else {
                    host.hidePanel()
                }
                (host.callback as FeedCallbacks).pause()
            }
            // Branches 5 and 6 act the same: with no recording under way a permission-required
            // toast appears, and otherwise the recording finishes with code 0.
            5 -> if (!AudioPlaybackController.recording) {
                AppBootstrap.showToast(R.string.message_permission_required)
            } else {
                host.finishRecording(0)
            }
            6 -> if (!AudioPlaybackController.recording) {
                AppBootstrap.showToast(R.string.message_permission_required)
            } else {
                host.finishRecording(0)
            }
            7 -> host.confirmSend()
            8 -> {
                val ctrl = host.audioController
                val holder = host.playbackState
                // Playback is stopped only if this holder is playing. The draft is then restored
                // before the views refresh, so the views show the restored draft.
                if (ctrl.isPlayingHolder(holder)) ctrl.stopPlayback(holder)
                host.recordedAttachment = null
                host.restoreDraft()
                host.updateAttachmentViews()
            }
            9 -> {
                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                val ctx = host.context
                // Camera capture goes ahead only if some activity handles ACTION_IMAGE_CAPTURE.
                if (intent.resolveActivity(ctx.packageManager) != null) {
                    var uri: Uri? = null
                    if (Intent(MediaStore.ACTION_IMAGE_CAPTURE).resolveActivity(ctx.packageManager) != null) {
                        // Both temp fields are cleared first. If createSharedFile throws, both
                        // stay null. If getUriForFile throws, only tempFile is set. In either case
                        // uri stays null and no launch happens.
                        host.tempFile = null
                        host.tempUri = null
                        try {
                            val file = AttachmentOwner.createSharedFile(ctx, "photo-", "jpg")
                            host.tempFile = file
                            // The authority is the package name plus ".fileprovider", and it must
                            // match a FileProvider declared for this app.
                            uri = FileProvider.getUriForFile(ctx, ctx.packageName + ".fileprovider", file)
                            host.tempUri = uri
                        } catch (e: Exception) {
                            val msg = e.message
                            Logger.e(AttachmentOwner::class.java, "Error taking snapshot: $msg")
                        }
                    }
                    if (uri != null) {
                        host.cameraLauncher!!.launch(uri)
                    }
                }
            }
            10 -> {
                // No output file is prepared for video; fileLauncher fires only when an activity
                // handles ACTION_VIDEO_CAPTURE.
                val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                if (intent.resolveActivity(host.context.packageManager) != null) {
                    host.fileLauncher!!.launch(intent)
                }
            }
            // the camera button: the row of picked attachments with the camera, video, picture and file buttons
            13 -> host.openAttachments()
            11 -> {
                // The request is for images only, up to the photo picker's limit.
                host.pickMediaLauncher!!.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
            }
            else -> {
                val p = arrayOf("*/*")
                host.audioPermissionLauncher!!.launch(p)
            }
        }
    }
}
