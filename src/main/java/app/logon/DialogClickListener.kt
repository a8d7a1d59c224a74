/*
 * Runs the logon screen's dialog button actions by kind; which button was pressed is ignored.
 */
package app.logon

import android.content.DialogInterface
import app.core.AppBootstrap
import com.sap.sports.teamone.base.logon.LogonActivity

/**
 * Buttons of the logon screen's dialogs; kind 0 continues after a frequent restart, 1 closes a
 * message, 2 quits after a frequent restart, 3 closes the app on a device without a secure lock
 * screen and 4 shares the log.
 */
class DialogClickListener(val activity: LogonActivity, val kind: Int) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (kind) {
            // The start times are reset as after the log mail (request 26), so the check passes
            0 -> activity.onActivityResult(26, 0, null)
            // With a null dialog nothing is dismissed.
            1 -> dialog?.dismiss()
            2, 3 -> activity.finishAffinity()
            // Request code 26 is the same one kind 0 passes straight to onActivityResult, without
            // sending the log.
            4 -> AppBootstrap.sendLogEmail(activity, 26)
        }
    }
}
