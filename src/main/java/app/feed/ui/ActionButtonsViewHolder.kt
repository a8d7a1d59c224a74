/*
 * Keeps four image buttons found in the inflated row view, plus four click listeners built in init
 * for the adapter's owner, each with its own integer code from 9 to 12. Nothing here attaches a
 * listener to a button, so whichever code binds the row decides which listener goes on which
 * button.
 */
package app.feed.ui

import app.util2.BaseViewHolder
import android.view.View
import android.widget.ImageButton
import com.sap.sports.teamone.v2.application.MultiTypeAdapter2

class ActionButtonsViewHolder(adapter: MultiTypeAdapter2, inflatedView: View) : BaseViewHolder(inflatedView) {

    val firstAction: AttachmentClickListener2
    val secondAction: AttachmentClickListener2
    val thirdAction: AttachmentClickListener2
    val fourthAction: AttachmentClickListener2

    val firstButton: ImageButton = inflatedView.findViewById(R.id.feed_action_edit_btn)
    val secondButton: ImageButton = inflatedView.findViewById(R.id.feed_action_delete_btn)
    val thirdButton: ImageButton = inflatedView.findViewById(R.id.feed_action_set_status_btn)
    val fourthButton: ImageButton = inflatedView.findViewById(R.id.feed_action_toggle_status_btn)

    init {
        // The cast throws if the adapter's owner is not an AttachmentOwner, so this holder only
        // works in adapters owned by one.
        val owner = adapter.mOwner as AttachmentOwner
        firstAction = AttachmentClickListener2(owner, 9)
        secondAction = AttachmentClickListener2(owner, 10)
        thirdAction = AttachmentClickListener2(owner, 11)
        fourthAction = AttachmentClickListener2(owner, 12)
    }
}
