/*
 * Routes clicks on the logon screen's buttons to the matching activity method by kind, passing the
 * clicked view on.
 */
package app.logon

import android.view.View
import com.sap.sports.teamone.base.logon.LogonActivity

/**
 * Click listener of the logon screen's buttons; kind 0 is the account picker button, 1 the e-mail
 * (send log) button and 2 the logon button.
 */
class ActionListener(val activity: LogonActivity, val kind: Int) : View.OnClickListener {

    override fun onClick(view: View?) {
        // Any other kind makes the click do nothing.
        when (kind) {
            0 -> activity.onPickAccount(view)
            1 -> activity.onSendLog(view)
            2 -> activity.doLogon(view)
        }
    }
}
