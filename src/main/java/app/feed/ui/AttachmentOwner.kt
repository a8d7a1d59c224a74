/*
 * Runs the feed's message input row, which composes either a new message or one tied to an
 * existing attachment, depending on whether the constructor's attachment is null. Picked
 * attachments live in the shared AttachmentRegistry, a voice recording lives in
 * recordedAttachment, and the text is read through getDraftText. Recording goes from
 * startRecording through AudioPlaybackController, and finishRecording turns the written file into
 * an attachment. restoreDraft and refreshInputState then rebuild the visible rows from that state.
 * confirmSend checks the length, sendAudioMessage saves a pending FeedItem through SyncHelper,
 * clears all draft state, and finally calls refreshInputState and callback.resume.
 */
package app.feed.ui

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.text.Spannable
import android.view.ContextThemeWrapper
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.LinearInterpolator
import android.view.animation.ScaleAnimation
import android.widget.EditText
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView

import com.sap.sports.mobile.android.view.RoundedImageView
import com.sap.sports.teamone.v2.application.ActionLongClickListener
import com.sap.sports.teamone.v2.application.MultiTypeAdapter2
import com.sap.sports.teamone.v2.application.TextChangeWatcher
import com.sap.sports.teamone.v2.feed.FeedItem
import com.sap.sports.teamone.v2.feed.FeedItemAttachment

import app.account.AccountRecord
import app.feed.media.AudioPlaybackController
import app.sync.SyncManagerBase
import app.core.AppBootstrap
import input.FocusChangeListener
import app.feed.ImageLoader
import player.MediaViewHolder
import app.sync3.SyncHelper
import app.util.BitmapUtils

import java.io.File
import java.util.ArrayList

import org.joda.time.DateTime
import org.joda.time.DateTimeZone

/**
 * The message input row of the feed: text input, attachment previews and voice message recording.
 * Without an attachment it composes a new message; with one, the message is sent together with
 * that attachment.
 */
class AttachmentOwner(
    val account: AccountRecord,
    val roomId: String,
    view: View,
    val attachment: FeedItemAttachment?,
    val callback: FeedCallbacks,
    val audioController: AudioPlaybackController
) {
    // ── Views ────────────────────────────────────────────────────────────────

    val rootView: View = view
    val context: Context = view.context

    // ── Environment / permission state ──────────────────────────────────────

    val isAvailable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
    /**
     * Below API 30 (R), prepareRequest also requires the storage permission before recording.
     */
    val isPreAndroid11 = Build.VERSION.SDK_INT < Build.VERSION_CODES.R
    val indicatorView: View = view.findViewById(R.id.feed_item_input_blocked_indicator)
    val hintView: View = view.findViewById(R.id.feed_input_layout_hint)
    val statusView: View = view.findViewById(R.id.feed_input_status_view)
    val previewContainer: View = view.findViewById(R.id.feed_input_attachment_preview_container)
    val micContainer: View = view.findViewById(R.id.feed_input_mic_container)
    val cameraButton: ImageButton = view.findViewById(R.id.feed_input_camera_button)
    val attachmentList: RecyclerView = view.findViewById(R.id.feed_input_attachment_list)
    val attachmentsView: View = view.findViewById(R.id.feed_input_attachments_view)
    val removeButton: ImageButton = view.findViewById(R.id.feed_input_remove_button)
    val inputField: EditText = view.findViewById(R.id.feed_input_text)
    val recordView: View = view.findViewById(R.id.feed_input_record_view)
    val recordButton: ImageButton = view.findViewById(R.id.feed_input_record_button)
    val timerText: TextView = view.findViewById(R.id.feed_input_timer)
    val playerControls: View = view.findViewById(R.id.feed_input_player_controls)
    val sendButton: ImageButton = view.findViewById(R.id.feed_input_send_button)
    val playbackRow: View = view.findViewById(R.id.feed_input_play_button_controller)
    val cancelButton: ImageButton = view.findViewById(R.id.feed_input_cancel_button)
    /**
     * One holder is shared by recording, playback of the finished recording and the reset after
     * sending, so all three drive the same cancel button and timer text.
     */
    val playbackState: MediaViewHolder = MediaViewHolder(cancelButton, timerText, null)
    /**
     * The four tints are fixed at construction; isNewMessage only reads the constructor's
     * attachment, so it is usable here although it is declared further down. A null attachment
     * picks inputButtonActive, a non-null one inputButtonEnabled.
     */
    val activeTintRes: Int = if (isNewMessage) R.color.inputButtonActive else R.color.inputButtonEnabled
    @ColorRes val idleTintRes: Int = if (isNewMessage) R.color.feed_text_description else R.color.icon_inactive
    @ColorRes val accentColorRes: Int = if (isNewMessage) R.color.theme1 else R.color.theme2
    @ColorRes val tintRes: Int = if (isNewMessage) R.color.accent_blue else R.color.accent_cyan
    val recordPermission: String = Manifest.permission.RECORD_AUDIO
    val storagePermission: String = Manifest.permission.WRITE_EXTERNAL_STORAGE
    // ── Message state ──

    val statusText: TextView = view.findViewById(R.id.feed_input_status_text)
    val editButton: ImageButton = view.findViewById(R.id.feed_input_edit_button)
    var draftText: String? = null                 // text draft when sending with an existing attachment
    var recordedAttachment: FeedItemAttachment? = null // pending recorded attachment; null ⇒ none
    var isHintLocked = false
    var lockedHint: Spannable? = null              // status text shown while isHintLocked is set
    var errorMessage: String? = null
    var fallbackItem: FeedItem? = null            // relation target used when no item is being edited
    var editedItem: FeedItem? = null              // item being edited; null on a fresh compose
    var isPendingHintShown = false
    var pendingHint: Spannable? = null             // status text shown while isPendingHintShown is set
    /**
     * Both record views use this listener. startRecording detaches it, and resetRecordButton,
     * restoreDraft or the failed-start path put it back.
     */
    val longClickListener = ActionLongClickListener(this, 3)

    // ── Voice recording state ────────────────────────────────────────────────

    var recordingFile: File? = null
    var recordingUri: Uri? = null
    var tempFile: File? = null
    var tempUri: Uri? = null

    /**
     * Built lazily on the first recording and reused for later ones.
     */
    var recordAnimation: AnimationSet? = null
    var recordInfoListener: RecorderInfoListener? = null
    var recordErrorListener: RecorderErrorListener? = null

    // ── SAF / permission launchers ───────────────────────────────────────

    var cameraLauncher: ActivityResultLauncher<Uri>? = null
    var fileLauncher: ActivityResultLauncher<Intent>? = null
    var videoLauncher: ActivityResultLauncher<Intent>? = null
    var audioPermissionLauncher: ActivityResultLauncher<Array<String>>? = null
    var pickMediaLauncher: ActivityResultLauncher<PickVisualMediaRequest>? = null
    var pendingFlag: Boolean? = null
    var storagePermissionLauncher: ActivityResultLauncher<String>? = null
    var recordPermissionLauncher: ActivityResultLauncher<String>? = null

    /**
     * True means the row composes from registry attachments; false means the message always
     * carries the constructor's attachment.
     */
    val isNewMessage: Boolean get() = attachment == null

    /** Set by prepareRequest: whether a permission needed for recording is not granted yet. */
    var needsPermission = false

    /**
     * For example, on API 29 with audio granted but storage denied, needsPermission becomes true;
     * on API 30 and later only the audio permission counts.
     */
    fun prepareRequest() {
        // Before Android 11 the recording is also written to shared storage, so that permission is
        // needed as well.
        needsPermission = ContextCompat.checkSelfPermission(context, recordPermission) != PackageManager.PERMISSION_GRANTED ||
            (isPreAndroid11 && ContextCompat.checkSelfPermission(context, storagePermission) != PackageManager.PERMISSION_GRANTED)
    }

    @JvmName("currentDraftText") // the property draftText has the JVM getter getDraftText
    fun getDraftText(): String? {
        // A new message takes its text from the shared AttachmentRegistry.pendingPath, an
        // attachment message from draftText. Either way a pending recording makes the text null,
        // so a voice message is sent without text.
        if (isNewMessage) {
            return if (recordedAttachment == null) AttachmentRegistry.pendingPath else null
        }
        return if (recordedAttachment == null) draftText else null
    }

    /** Whether the item this message relates to is deleted or missing. */
    fun isReplyDeleted(): Boolean {
        val edited = editedItem
        if (edited != null) {
            if (edited.isDeleted) return true
        } else if (!isHintLocked) {
            return false
        }
        // Traced cases: an edited item that is deleted gives true, and one that is not deleted
        // reaches here and gives false. With no edited item and the hint not locked, the result is
        // false. With no edited item and the hint locked, the result is true when fallbackItem is
        // null or deleted.
        val fallback = fallbackItem
        if (edited == null && (fallback == null || fallback.isDeleted)) {
            return true
        }
        return false
    }

    /**
     * Order matters: status and edit button first, then the text, hint and attachment rows.
     * restoreDraft then may switch to the playback layout, and only after that is the row made
     * visible.
     */
    fun refreshInputState() {
        updateStatusText()
        editButton.setOnClickListener(
            if (isNewMessage && editedItem != null) AttachmentClickListener2(this, 1) else null
        )
        // INVISIBLE rather than GONE keeps the button's space in the layout, so the field does not
        // shift when editing starts or ends.
        editButton.visibility = if (isNewMessage && editedItem != null) View.VISIBLE else View.INVISIBLE
        updateStateIndicator()
        val text = getDraftText()
        inputField.setText(text)

        if (isPendingHintShown || isHintLocked) {
            inputField.setHint(R.string.feed_edit_hint)
            // While editing, the hint row is hidden once the item being replied to is deleted or
            // missing.
            hintView.isVisible = !isReplyDeleted()
        } else {
            inputField.setHint(R.string.feed_input_hint)
            hintView.isVisible = true
        }

        updateAttachmentViews()
        restoreDraft()
        rootView.isVisible = true
    }

    fun updateStateIndicator() {
        // The send state needs all four conditions together; for example, a pending recording with
        // two picked images still goes to updateRecordButton.
        if (isNewMessage && !isReplyDeleted() && recordedAttachment == null &&
            AttachmentRegistry.attachments.size > 0) {
            showSendState()
        } else {
            updateRecordButton()
        }
    }

    fun updateStatusText() {
        // The pending hint wins over the locked hint when both flags are set; with neither set,
        // the whole status container is hidden.
        val pending = isPendingHintShown
        val status = statusText
        val statusContainer = statusView
        if (pending) {
            status.text = pendingHint
            statusContainer.isVisible = true
        } else if (isHintLocked) {
            status.text = lockedHint
            statusContainer.isVisible = true
        } else {
            statusContainer.isVisible = false
        }
    }

    /**
     * Switches back from the timer and player to the text field. Only a new message gets the mic
     * button and a margin-free field; otherwise the compact layout hides the mic.
     */
    fun showTextInput() {
        playbackRow.isVisible = false
        playerControls.isVisible = false
        timerText.isVisible = false
        inputField.isVisible = true
        if (isNewMessage) {
            micContainer.isVisible = true
            val layoutParams = inputField.layoutParams as RelativeLayout.LayoutParams
            // The params are copied and assigned back because only assigning layoutParams makes
            // the view lay out again. The cast requires the field's parent to be a RelativeLayout.
            val expanded = RelativeLayout.LayoutParams(layoutParams)
            expanded.setMargins(0, 0, 0, 0)
            inputField.layoutParams = expanded
        } else {
            applyCompactLayout()
        }
    }

    /**
     * show is false while recording, so only the timer is visible, and true for a finished
     * recording, which also shows the player controls. In both cases the text field is hidden.
     */
    fun showPlayback(show: Boolean) {
        if (show) {
            playbackRow.isVisible = true
            playerControls.isVisible = true
        } else {
            playbackRow.isVisible = false
            playerControls.isVisible = false
        }
        timerText.isVisible = true
        inputField.isVisible = false
        applyCompactLayout()
        // The camera tint is also reset here, which ends in callback.closeItem.
        updateRecordButton()
    }

    fun applyCompactLayout() {
        micContainer.isVisible = false
        val layoutParams = inputField.layoutParams as RelativeLayout.LayoutParams
        val compact = RelativeLayout.LayoutParams(layoutParams)
        // A 10 dp left margin is used while the mic is hidden.
        compact.setMargins(BitmapUtils.dpToPx(10), 0, 0, 0)
        inputField.layoutParams = compact
    }

    fun updateAttachmentViews() {
        // Previews win over the record row when the registry has attachments, a recording is
        // pending, or the draft text is non-empty. For example, an empty registry with the text
        // "hi" still shows the previews.
        val hasPending = AttachmentRegistry.attachments.size > 0
        val picker: View = recordView
        val previews: View = attachmentsView
        if (hasPending || recordedAttachment != null) {
            previews.isVisible = true
            picker.isVisible = false
        } else {
            val text = getDraftText()
            if (text != null && text.isNotEmpty()) {
                previews.isVisible = true
                picker.isVisible = false
            } else {
                previews.isVisible = false
                picker.isVisible = true
            }
        }
    }

    fun updateRecordButton() {
        var indicator: View = indicatorView
        indicator.isVisible = false
        var activeRes = idleTintRes
        if (isNewMessage) {
            // The adapter is only set in init for a new message, which matches this guard. Exactly
            // one item keeps the idle tint; two or more switch to the active tint.
            val count = attachmentList.adapter!!.itemCount
            if (count > 1) activeRes = activeTintRes
        }
        var color = BitmapUtils.getCachedColorFilter(context, activeRes)
        cameraButton.colorFilter = color
        callback.closeItem()
    }

    fun showSendState() {
        // The indicator and the active camera tint are applied between the two callbacks.
        callback.beforeAttachmentsShown()
        indicatorView.isVisible = true
        cameraButton.colorFilter = BitmapUtils.getCachedColorFilter(context, activeTintRes)
        callback.onAttachmentsShown()
    }

    // ── Recording controls ────────────────────────────────────────────

    fun startRecording() {
        // Long-clicks are removed first, so they cannot fire again while this recording runs.
        recordView.setOnLongClickListener(null)
        recordButton.setOnLongClickListener(null)

        // The pulse fades alpha from 0.5 to 1 and scales from 0.7 to 1 around the button's centre.
        // Each half cycle takes 880 ms and reverses forever until resetRecordButton clears it.
        if (recordAnimation == null) {
            recordAnimation = AnimationSet(true)
            val alpha = AlphaAnimation(0.5f, 1.0f)
            alpha.duration = 880
            alpha.interpolator = LinearInterpolator()
            alpha.repeatCount = Animation.INFINITE
            alpha.repeatMode = Animation.REVERSE
            recordAnimation?.addAnimation(alpha)

            val scale = ScaleAnimation(
                0.7f, 1.0f, 0.7f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
            )
            // fillAfter keeps the last scale applied when the animation stops instead of snapping
            // back.
            scale.fillAfter = true
            scale.duration = 880
            scale.interpolator = LinearInterpolator()
            scale.repeatCount = Animation.INFINITE
            scale.repeatMode = Animation.REVERSE
            recordAnimation?.addAnimation(scale)
        }

        if (recordInfoListener == null) recordInfoListener = RecorderInfoListener(this)
        if (recordErrorListener == null) recordErrorListener = RecorderErrorListener(this)

        recordingFile = createSharedFile(context, "voicemsg-", "m4a")
        // The authority must equal a FileProvider declared in the manifest with a path covering
        // filesDir/shared; otherwise getUriForFile throws.
        recordingUri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", recordingFile!!)

        val path = recordingFile?.absolutePath
        if (path != null) {
            AudioPlaybackController.startRecording(
                path, recordInfoListener!!, recordErrorListener!!, playbackState,
                audioController
            )
            // Success is read from the controller after the call, because the start can fail
            // inside it. On failure the toast, restored long-clicks and text input below are used.
            if (AudioPlaybackController.recording) {
                recordButton.keepScreenOn = true
                recordButton.setImageResource(R.drawable.bo_ic_stop)
                recordButton.setColorFilter(BitmapUtils.getCachedColor(context, accentColorRes))
                recordButton.startAnimation(recordAnimation)
                showPlayback(false)
                return
            }
        }
        AppBootstrap.showToast(R.string.feed_input_error_recording)
        recordView.setOnLongClickListener(longClickListener)
        recordButton.setOnLongClickListener(longClickListener)
        showTextInput()
    }

    fun finishRecording(message: Int) {
        // A positive value is a string resource shown as a toast; zero or less shows nothing.
        if (message > 0) AppBootstrap.showToast(message)
        audioController.cancelRecording()
        resetRecordButton()

        val uri = recordingUri
        // The attachment is only built when both the URI and a readable file exist. It carries the
        // voice-message MIME type and the URI path as originalPath.
        val hasFile = recordingFile?.canRead() == true
        if (uri != null && hasFile) {
            recordedAttachment = FeedItemAttachment(uri, "application/vnd.sap.sports.voicemessage", null)
            recordedAttachment?.originalPath = uri.path
        }
        // Computed before the references are cleared below, since after that both would read as
        // null.
        val recorded = hasFile && recordingUri != null
        recordingFile?.takeIf { it.exists() }?.delete()
        recordingFile = null
        recordingUri = null
        if (recorded) {
            restoreDraft()
            updateAttachmentViews()
        }
    }

    fun resetRecordButton() {
        // Undoes what startRecording set on the button: screen-on, the stop icon, the accent tint
        // and the pulse. The long-click listeners are attached again.
        recordButton.keepScreenOn = false
        recordButton.setImageResource(R.drawable.bo_ic_microphone)
        recordButton.setColorFilter(BitmapUtils.getCachedColor(context, activeTintRes))
        recordButton.clearAnimation()
        recordView.setOnLongClickListener(longClickListener)
        recordButton.setOnLongClickListener(longClickListener)
    }

    fun restoreDraft() {
        // While recording, the layout set by startRecording is left alone.
        if (AudioPlaybackController.recording) return
        val attachment = recordedAttachment
        val playbackHolder = playbackState
        if (attachment != null) {
            // With a recording, the player is shown and playback is prepared on the shared holder.
            // Without one, the holder and timer are cleared and the text input comes back.
            showPlayback(true)
            AudioPlaybackController.playAttachment(account, playbackHolder, attachment)
        } else {
            playbackHolder.reset()
            timerText.text = null
            showTextInput()
            recordView.setOnLongClickListener(longClickListener)
            recordButton.setOnLongClickListener(longClickListener)
        }
    }

    // ── Sending ──────────────────────────────────────────

    fun confirmSend() {
        val text = getDraftText()
        // An empty field without attachments or recording sends nothing.
        if (text.isNullOrBlank() && isNewMessage && recordedAttachment == null && AttachmentRegistry.attachments.isEmpty()) return
        // Over maxMessageLength the dialog's positive button sends anyway, and cancel sends
        // nothing. At or under the limit the message is sent directly.
        if (text != null && text.length > FeedItem.maxMessageLength) {
            val builder = AlertDialog.Builder(ContextThemeWrapper(context, R.style.AlertDialogStyle))
            builder.setTitle(R.string.feed_message_too_long_title)
            builder.setMessage(R.string.feed_message_too_long_text)
            builder.setPositiveButton(R.string.feed_message_too_long_hint) { _, _ -> sendAudioMessage() }
                .setNegativeButton(R.string.dialog_cancel, null)
                .create()
                .show()
        } else {
            sendAudioMessage()
        }
    }

    fun sendAudioMessage() {
        val text = getDraftText()
        // For a new message, a recording replaces the registry picks; for example, three picked
        // images plus a recording send only the recording. For an attachment message the
        // recording, if any, goes first and the existing attachment second.
        val messageAttachments: ArrayList<FeedItemAttachment> = if (isNewMessage) {
            val recorded = recordedAttachment
            if (recorded == null) {
                ArrayList(AttachmentRegistry.attachments)
            } else {
                arrayListOf(recorded)
            }
        } else {
            val recorded = recordedAttachment
            val existing = attachment!!
            if (recorded == null) arrayListOf(existing) else arrayListOf(recorded, existing)
        }

        // The edited item wins over fallbackItem as the relation target; both may be null.
        val relationItem = editedItem ?: fallbackItem
        val message = FeedItem.newPendingItem(account, roomId, text, messageAttachments, relationItem)
        // Only saves the pending item locally; no further handling is visible here.
        SyncHelper.saveObject(account, message)

        // The shared registry and its preview list are only cleared for a new message, the only
        // case that drew from them.
        if (isNewMessage) {
            AttachmentRegistry.pendingPath = null
            AttachmentRegistry.attachments.clear()
            attachmentList.adapter!!.notifyDataSetChanged()
        }
        draftText = null
        // Playback is stopped only when this row's holder is the one playing, so other players
        // keep running.
        if (audioController.isPlayingHolder(playbackState)) {
            audioController.stopPlayback(playbackState)
        }
        if (recordedAttachment != null) {
            playbackState.reset()
            recordedAttachment = null
        }
        isPendingHintShown = false
        pendingMessage = null
        editedItem = null
        pendingHint = null
        inputField.setText(null)
        inputField.clearFocus()
        SyncManagerBase.inputMethodManager.hideSoftInputFromWindow(inputField.windowToken, 0)
        // Runs after all draft fields are cleared, so the rows come back in the empty compose
        // state.
        refreshInputState()
        callback.resume()
    }

    /**
     * Adds each non-null URI that the registry does not already hold; nulls and duplicates are
     * skipped and a null list is a no-op. The previews refresh only if at least one URI was added.
     */
    fun removeInvalidUris(uris: List<Uri?>?) {
        var changed = false
        uris?.forEach { uri ->
            if (uri != null && !AttachmentRegistry.isAttached(uri)) {
                AttachmentRegistry.addFromUri(uri, null)
                changed = true
            }
        }
        if (changed) {
            refreshAdapter()
        }
    }

    /** Refresh the attachment preview after a pick/remove. */
    fun refreshAdapter() {
        // The preview list is refreshed before the indicator and rows, which read the same
        // registry.
        attachmentList.adapter!!.notifyDataSetChanged()
        updateStateIndicator()
        updateAttachmentViews()
    }

    fun registerLaunchers(registry: ActivityResultCaller, full: Boolean) {
        // With full set, the five picker and camera launchers are registered; the two permission
        // requests are always registered. Each gets its own index on AttachmentResultCallback. The
        // caller must call this before its activity or fragment is started, as
        // ActivityResultCaller requires.
        if (full) {
            audioPermissionLauncher = registry.registerForActivityResult(
                ActivityResultContracts.OpenMultipleDocuments(), AttachmentResultCallback(this, 0)
            )
            pickMediaLauncher = registry.registerForActivityResult(
                ActivityResultContracts.PickMultipleVisualMedia(), AttachmentResultCallback(this, 1)
            )
            cameraLauncher = registry.registerForActivityResult(
                ActivityResultContracts.TakePicture(), AttachmentResultCallback(this, 2)
            )
            fileLauncher = registry.registerForActivityResult(
                ActivityResultContracts.StartActivityForResult(), AttachmentResultCallback(this, 3)
            )
            videoLauncher = registry.registerForActivityResult(
                ActivityResultContracts.StartActivityForResult(), AttachmentResultCallback(this, 4)
            )
        }
        recordPermissionLauncher = registry.registerForActivityResult(
            ActivityResultContracts.RequestPermission(), AttachmentResultCallback(this, 5)
        )
        storagePermissionLauncher = registry.registerForActivityResult(
            ActivityResultContracts.RequestPermission(), AttachmentResultCallback(this, 6)
        )
    }


    /**
     * Cleared together with the rest of the draft in sendAudioMessage.
     */
    var pendingMessage: String? = null

    // ── Bottom sheet (AttachmentDialogFragment) ──────────────────────────────

    var feedId: String? = null                    // feed id of the item the shown attachment belongs to
    var streamUrl: String? = null                 // shared with the VideoFragment the sheet was opened from
    var attachment2: FeedItemAttachment? = null   // shared with the VideoFragment the sheet was opened from

    /** Closes the sheet the input row is shown in (AttachmentDialogFragment); in a feed, the attachment row. */
    fun closeDialog() {
        // The smart cast allows dismissing the callback when it is the sheet itself; in a feed,
        // only the panel rows are reset.
        if (callback is DialogFragment) callback.dismiss() else hidePanel()
    }

    /** Opens the attachment row (the camera button): the picked attachments and the buttons that add one. */
    fun openAttachments() {
        // Shows the attachment row in place of the hint and record rows.
        hintView.isVisible = false
        recordView.isVisible = false
        attachmentsView.isVisible = true
    }

    // ── Recording panel (camera and mic buttons, permission results) ─────────

    /** The hint row; while the panel is closed it is GONE, and it also tells a missing permission. */
    val emptyView: TextView = view.findViewById(R.id.feed_input_layout_hint)

    /** Opens the recording panel: the record row and its hint row are shown. */
    fun openPanel() {
        // Clears any permission message left by showEmptyState before the panel opens.
        emptyView.text = null
        hintView.isVisible = true
        attachmentsView.isVisible = false
        recordView.isVisible = true
    }

    /** Closes the recording panel; the rows follow the attachment state again. */
    fun hidePanel() {
        hintView.isVisible = false
        // Hides the hint row, then shows whichever row updateAttachmentViews picks from the
        // current draft state.
        updateAttachmentViews()
    }

    /** Tells in the hint row that recording needs a permission that was denied. */
    fun showEmptyState() {
        // Reuses the hint row text and makes the row visible even if the panel was closed.
        emptyView.setText(R.string.message_permission_required)
        emptyView.isVisible = true
    }

    /**
     * Storage access was granted (before Android 11 it is asked first): the record permission is
     * asked next while it is missing, otherwise the recording panel opens.
     */
    fun showContent() {
        // The record permission is checked again here because it may still be missing after
        // storage access was granted; a denied launcher result is handled outside this method.
        if (ContextCompat.checkSelfPermission(context, recordPermission) != PackageManager.PERMISSION_GRANTED) {
            recordPermissionLauncher?.launch(recordPermission)
        } else {
            openPanel()
        }
    }

    init {
        val dateView: TextView = view.findViewById(R.id.feed_input_attachment_date)
        val thumbnailView: RoundedImageView = view.findViewById(R.id.feed_input_attachment_thumbnail)
        val thumbnailOverlay: RoundedImageView = view.findViewById(R.id.feed_input_attachment_thumbnail_overlay)
        // Both thumbnail views get 4 dp corners, and applyRadii is called after all four radii are
        // set.
        val radius = BitmapUtils.dpToPx(4).toFloat()
        for (rounded in arrayOf(thumbnailOverlay, thumbnailView)) {
            rounded.topLeftRadius = radius; rounded.topRightRadius = radius
            rounded.bottomRightRadius = radius; rounded.bottomLeftRadius = radius
            rounded.applyRadii()
        }
        cameraButton.setOnClickListener(AttachmentClickListener2(this, 13))
        micContainer.setOnClickListener(AttachmentClickListener2(this, 4))
        inputField.addTextChangedListener(TextChangeWatcher(this, 2))
        inputField.onFocusChangeListener = FocusChangeListener(this, 2)
        // The registry preview list and keyboard content are wired only for a new message; an
        // attachment message shows its own preview instead.
        if (isNewMessage) {
            previewContainer.visibility = View.GONE
            attachmentList.adapter = MultiTypeAdapter2(this)
            // images pasted or committed by the keyboard into the text field
            val mimeTypes = arrayOf("image/*", "image/png", "image/gif", "image/jpg")
            // These MIME types are the ones advertised for the field, and content received through
            // it goes to ReceiveContentListener.
            ViewCompat.setOnReceiveContentListener(inputField, mimeTypes, ReceiveContentListener(this))
        } else {
            // Private IME options ask keyboards that support them not to offer sticker or GIF
            // entry.
            inputField.privateImeOptions = "disableSticker=true;disableGifKeyboard=true"
            // Cannot throw here because isNewMessage is false, and it lets the following lines use
            // attachment as non-null.
            attachment!!
            dateView.text = ImageLoader.formatDuration(attachment.startAtMillis)
            ThumbnailLoader(account, attachment, thumbnailView, thumbnailOverlay).start2()
            previewContainer.visibility = View.VISIBLE
        }
        recordView.setOnLongClickListener(longClickListener)
        recordButton.setOnLongClickListener(longClickListener)
        recordButton.setOnClickListener(AttachmentClickListener2(this, 5))
        recordView.setOnClickListener(AttachmentClickListener2(this, 6))
        sendButton.setOnClickListener(AttachmentClickListener2(this, 7))
        playerControls.setOnClickListener(AttachmentClickListener2(this, 8))
        cancelButton.setOnClickListener(AttachmentClickListener2(this, 0))
        attachmentsView.setOnClickListener(AttachmentClickListener2(this, 2))
        removeButton.setOnClickListener(AttachmentClickListener2(this, 3))
    }

    companion object {
        /** Returns a new file in the app's "shared" folder named prefix, UTC timestamp and extension. */
        @JvmStatic
        fun createSharedFile(context: Context, prefix: String, extension: String): File {
            // The name has second resolution in UTC, built as prefix, yyyyMMdd-HHmmss, a dot and
            // the extension. Two calls in the same second give the same name, and the older file
            // is deleted below; the result of mkdirs is not checked.
            val timestamp = DateTime(DateTimeZone.UTC).toString("yyyyMMdd-HHmmss")
            val storage = File(context.filesDir, "shared")
            storage.mkdirs()

            val file = File(storage, prefix + timestamp + "." + extension)
            if (file.exists()) {
                file.delete()
            }
            return file
        }
    }
}
