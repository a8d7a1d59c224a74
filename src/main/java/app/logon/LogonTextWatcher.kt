/*
 * Acts only once a logon field's edit is finished. Kind 0 makes the activity refresh its whole
 * view. Any other kind refreshes just the logon button, from the activity's current server state
 * and the sync monitor's online flag.
 */
package app.logon

import android.text.Editable
import android.text.TextWatcher
import app.sync.SyncManagerBase
import com.sap.sports.teamone.base.logon.LogonActivity

/**
 * Text watcher of the logon fields; kind 0 watches the server field, whose text decides which
 * fields are shown, kind 1 the user name and password fields, which only decide the logon button.
 */
class LogonTextWatcher(val activity: LogonActivity, val kind: Int) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        when (kind) {
            0 -> activity.updateView()
            else -> activity.updateLogonButton(activity.serverState, SyncManagerBase.monitor.online)
        }
    }
}
