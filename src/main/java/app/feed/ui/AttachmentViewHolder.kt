/*
 * Shows one feed attachment in a photo view and a play view. A click on an image attachment opens
 * the image viewer through the owner's launcher. A long click opens a delete confirmation dialog
 * whose OK button runs a FeedActionListener built with code 4, the adapter and this holder. The
 * attachment field must be set before a click arrives, because onClick dereferences it with !!.
 */
package app.feed.ui

import app.util2.BaseViewHolder
import android.app.AlertDialog
import android.content.Intent
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.ImageView
import app.feed.FeedActionListener
import com.sap.sports.teamone.v2.application.ImageViewActivity
import com.sap.sports.teamone.v2.application.MultiTypeAdapter2
import com.sap.sports.teamone.v2.feed.FeedItemAttachment

class AttachmentViewHolder(val adapter: MultiTypeAdapter2, view: View) : BaseViewHolder(view), View.OnClickListener, View.OnLongClickListener {
    var attachment: FeedItemAttachment? = null
    val imageView: ImageView = view.findViewById(R.id.photoView)
    val playView: ImageView = view.findViewById(R.id.play_input_view)

    override fun onClick(v: View) {
        val attachment = this.attachment!!

        // Only image attachments open in the image viewer.
        if (attachment.attachmentType() == 1) {
            val host = adapter.mOwner as AttachmentOwner
            // The owner's videoLauncher must not be null at this point. The intent passes the
            // account id, the room id, a title and the attachment itself, so the attachment type
            // has to be storable as an Intent extra.
            host.videoLauncher!!.launch(Intent(v.context, ImageViewActivity::class.java).apply {
                putExtra("accountId", host.account.accountId)
                putExtra("roomId", host.roomId)
                putExtra("title", v.context.getString(R.string.overview_24))
                putExtra("attachment", attachment)
            })
        }
    }

    override fun onLongClick(v: View): Boolean {
        val onClickListener: FeedActionListener = FeedActionListener(4, adapter, this)

        with(AlertDialog.Builder(ContextThemeWrapper(v.context, R.style.alertDialogTheme))) {
            setTitle(R.string.feed_delete_post_button_40)
            setMessage(R.string.feed_delete_post_dialog_text_12)
            setPositiveButton(R.string.dialog_ok_36, onClickListener)
            setNegativeButton(R.string.cancel_12, null)
            setIcon(android.R.drawable.ic_dialog_alert)
            show()
        }

        // Returning true consumes the long click, so no regular click is fired after it.
        return true
    }
}
