/*
 * Pastes the first clipboard item, coerced to text, into one of the logon activity's three inputs
 * chosen by field, then shows label as a short toast.
 */
package app.logon

import android.content.ClipboardManager
import android.view.View
import android.widget.Toast
import com.sap.sports.teamone.base.logon.LogonActivity

/**
 * End icon of a logon field: pastes the clipboard's text into the field and confirms it with the
 * label as a toast; field 0 is the server, 1 the user name and 2 the code field.
 */
class EndIconClickListener(
    val activity: LogonActivity,
    val clipboard: ClipboardManager?,
    val label: String,
    val field: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        val clip = clipboard?.primaryClip
        // With no clipboard manager, no clip or an empty clip, the fields stay untouched and no
        // toast appears.
        if (clip == null || clip.itemCount == 0) return
        val text = clip.getItemAt(0).coerceToText(activity)
        // A field value other than 0, 1 or 2 sets no input but still shows the toast.
        when (field) {
            0 -> activity.serverInput.setText(text)
            1 -> activity.userNameInput.setText(text)
            2 -> activity.codeInput.setText(text)
        }
        Toast.makeText(activity, label, Toast.LENGTH_SHORT).show()
    }
}
