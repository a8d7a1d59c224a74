package app.logon

import android.app.Activity
import androidx.activity.OnBackPressedCallback
import com.sap.sports.teamone.v2.application.ConsentViewer

/**
 * Back handling of the logon path; kind 2 is the consent viewer, which leaves the app while an
 * agreement is still required, kind 6 the logon screen, which moves the app to the background.
 */
class BackPressedCallback(val activity: Activity, val kind: Int) : OnBackPressedCallback(true) {

    override fun handleOnBackPressed() {
        when (kind) {
            2 -> if ((activity as ConsentViewer).agreementRequired) activity.finishAffinity() else activity.finish()
            6 -> activity.moveTaskToBack(true)
        }
    }
}
