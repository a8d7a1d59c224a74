/*
 * Handles back presses on the logon path with one behaviour per kind. The callback is created
 * enabled, so it takes the back press away from the default handling.
 */
package app.logon

import android.app.Activity
import android.app.AlertDialog
import android.view.ContextThemeWrapper
import androidx.activity.OnBackPressedCallback
import com.sap.sports.teamone.R
import com.sap.sports.teamone.v2.application.ConsentViewer

/**
 * Back handling of the logon path; kind 2 is the consent viewer, which leaves the app while an
 * agreement is still required, kind 3 the room details while member edits are pending, which asks
 * before they are discarded, kind 6 the logon screen, which moves the app to the background.
 */
class BackPressedCallback(val activity: Activity, val kind: Int) : OnBackPressedCallback(true) {

    override fun handleOnBackPressed() {
        // Any other kind swallows the back press without doing anything.
        when (kind) {
            // finishAffinity also closes the activities below this one in the task that share its
            // affinity, while finish closes only the consent viewer.
            2 -> if ((activity as ConsentViewer).agreementRequired) activity.finishAffinity() else activity.finish()
            // Cancel only closes the dialog, so the screen stays open with its pending edits.
            3 -> AlertDialog.Builder(ContextThemeWrapper(activity, R.style.AlertDialogStyle)).setMessage(R.string.room_members_discard_question)
                .setPositiveButton(R.string.discard) { _, _ -> activity.finish() }.setNegativeButton(R.string.cancel, null).show()
            6 -> activity.moveTaskToBack(true)
        }
    }
}
