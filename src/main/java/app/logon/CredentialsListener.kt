package app.logon

import android.content.DialogInterface
import android.widget.EditText
import com.sap.sports.teamone.base.logon.LogonActivity

/**
 * Confirm button of the credentials dialog: the typed user name and password go into the logon
 * form, which is then ready for the logon.
 */
class CredentialsListener(
    val activity: LogonActivity,
    val userName: EditText,
    val password: EditText
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        activity.userNameInput.setText(userName.text)
        activity.passwordInput.setText(password.text)
        activity.setState(1)
    }
}
