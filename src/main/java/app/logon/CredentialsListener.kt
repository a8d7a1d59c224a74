/*
 * Copies the credentials dialog's input into the logon form, or starts a password change with it.
 */
package app.logon

import android.content.DialogInterface
import android.widget.EditText
import app.feed.media.LoadCallback
import app.session.SessionLogonTask
import com.sap.sports.teamone.base.logon.LogonActivity

/**
 * Confirm button of the credentials dialog: the typed user name and password go into the logon
 * form, which is then ready for the logon. When the server asked for a password change, the typed
 * password is the new one: the form keeps the old one, the change call takes both and the logon
 * follows with the new one.
 */
class CredentialsListener(
    val activity: LogonActivity,
    val userName: EditText,
    val password: EditText,
    val passwordChange: Boolean
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        activity.userNameInput.setText(userName.text)
        if (passwordChange) {
            // The account is built before the password field is touched, so it still holds the old
            // password while the typed one goes to newPassword.
            val account = activity.buildAccount()
            val task = SessionLogonTask(account, null, LoadCallback(activity, account))
            task.newPassword = password.text.toString()
            task.startWithPriority(4)
            // Returning here leaves the form's password field and state unchanged.
            return
        }
        activity.passwordInput.setText(password.text)
        activity.setState(1)
    }
}
