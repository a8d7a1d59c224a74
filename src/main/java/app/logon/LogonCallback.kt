/*
 * Takes the result of one background task and routes it by kind. A session lookup picks which
 * stored account to log on and passes it to LogonActivity.performLogon. A person card query fills
 * the shared person card state, kind 2 sets an audio attachment's cover image, and any other kind
 * sets a PersonDetailsViewModel picture. For a session lookup, onStart2 moves the activity's logon
 * state from 1 to 2, failures set it back to 1, and both onSuccess and onError clear the static
 * LogonActivity.pendingAccount.
 */
package app.logon

import android.graphics.Bitmap
import android.view.View
import androidx.compose.ui.graphics.asImageBitmap
import app.account.AccountCache
import app.account.AccountRecord
import app.attachment.viewer.AudioAttachmentFragment
import app.core.AppBootstrap
import app.person.PersonDetailsViewModel
import app.task.TaskListener
import app.util.Logger
import com.sap.sports.mobile.android.util.StreamUtil
import com.sap.sports.teamone.base.logon.LogonActivity
import com.sap.sports.teamone.v2.application.PersonCardHelper
import com.sap.sports.teamone.v2.person.DetailedPerson
import com.sap.sports.teamone.v2.person.Person

/**
 * target must match kind: a LogonActivity for SESSION_LOOKUP, an AccountRecord for
 * PERSON_CARD_QUERY, an AudioAttachmentFragment for 2 and a PersonDetailsViewModel for any other
 * value, or the cast in the matching branch throws ClassCastException.
 */
class LogonCallback(val target: Any?, val kind: Int) : TaskListener {

    override fun onSuccess(result: Any?) {
        when (kind) {
            SESSION_LOOKUP -> {
                val sessionAccount = result as AccountRecord
                var logonUserName: String? = null
                var logonEmail: String? = null
                val pending = LogonActivity.pendingAccount
                // Clears the pending account under the LogonActivity class lock before the user
                // name is checked, so it is consumed whichever way the lookup ends.
                synchronized(LogonActivity::class.java) {
                    LogonActivity.pendingAccount = null
                }
                logonUserName = sessionAccount.username
                val activity = target as LogonActivity
                // A session without a user name cannot be logged on, so its account directory is
                // deleted, the activity goes back to state 1 and an invalid-account error is
                // shown.
                if (logonUserName == null) {
                    activity.setState(1)
                    StreamUtil.deleteDirectory(sessionAccount.accountDir)
                    Logger.e(
                        LogonCallback::class.java as Class<*>,
                        "User name not found: " + sessionAccount.accountId
                    )
                    AppBootstrap.showErrorDialog(
                        activity,
                        R.string.error,
                        R.string.error_invalid_account,
                        null
                    )
                    return
                }
                logonEmail = sessionAccount.email
                Logger.i(
                    LogonCallback::class.java as Class<*>,
                    "Found session user name / email: $logonUserName / $logonEmail"
                )
                // Prefer an already known account and move the fresh session state into it
                var resolved = AccountCache.instance
                    .findByCredentials(sessionAccount.serverUrl, sessionAccount.username)
                    as AccountRecord?
                if (resolved != null) {
                    // The known record takes over the session's tokens, cookies, user name and
                    // email, and the session record's own directory is deleted, so only the known
                    // record is used after this.
                    copySessionState(resolved, sessionAccount)
                } else {
                    // Without an exact server URL and user name match, an account with the same
                    // server URL prefix is reused only if its migrationRequested is set; otherwise
                    // the fresh session record is logged on as it is.
                    resolved = AccountCache.instance
                        .findByServerPrefix(sessionAccount.serverUrlPrefix)
                        as AccountRecord?
                    if (resolved != null && resolved.migrationRequested) {
                        copySessionState(resolved, sessionAccount)
                    } else {
                        resolved = sessionAccount
                    }
                }
                activity.performLogon(resolved)
            }

            PERSON_CARD_QUERY -> {
                val detailedPerson: Person? = result as DetailedPerson?
                if (detailedPerson != null) {
                    val fetchedId = detailedPerson.personId
                    val svm = PersonCardHelper.personCardState
                    // A reply for a person other than the one the person card state now holds is
                    // dropped; the flag is true when the person is the account's own person.
                    if (fetchedId == svm.personId) {
                        svm.loadPerson(
                            detailedPerson,
                            detailedPerson.personId == (target as AccountRecord).personId
                        )
                    }
                }
            }

            2 -> {
                val loadedImage = result as Bitmap?
                val target = this.target
                val audioFragment = target as AudioAttachmentFragment
                if (loadedImage != null) {
                    audioFragment.coverImage.setImageBitmap(loadedImage)
                } else {
                    audioFragment.coverImage.setImageResource(R.drawable.music_icon)
                }
                audioFragment.coverImage.setVisibility(View.VISIBLE)
            }

            else -> {
                // Only the first bitmap is used, and a null array or null first entry sets the
                // picture to null.
                val pictures = result as Array<Bitmap?>?
                val vm = this.target as PersonDetailsViewModel
                val firstPicture = if (pictures != null) pictures[0] else null
                vm.picture.value =
                    if (firstPicture != null) firstPicture.asImageBitmap() else null
            }
        }
    }

    /**
     * Only SESSION_LOOKUP and kind 2 react to failure; every other kind ignores it.
     */
    override fun onError(error: java.lang.Exception?) {
        when (kind) {
            SESSION_LOOKUP -> {
                val pending = LogonActivity.pendingAccount
                val activity = target as LogonActivity
                activity.setState(1)
                LogonActivity.clearPendingAccount()
                AppBootstrap.showErrorDialog(
                    activity,
                    R.string.error,
                    R.string.error_unexpected,
                    null
                )
            }
            2 -> {
                val audioFragment = this.target as AudioAttachmentFragment
                audioFragment.coverImage.setImageResource(R.drawable.music_icon)
                audioFragment.coverImage.setVisibility(View.VISIBLE)
            }
        }
    }

    override fun onStart2() {
        when (kind) {
            SESSION_LOOKUP -> {
                val activity = target as LogonActivity
                if (activity.logonState == 1) {
                    activity.setState(2)
                }
            }
        }
    }

    private fun onDetached() {}

    private fun clearPending() {}

    private fun releaseResources() {}

    private fun reportError(e: java.lang.Exception?) {}

    companion object {
        const val SESSION_LOOKUP = 0
        const val PERSON_CARD_QUERY = 1

        /**
         * Copies the session credentials and identity while holding target's write lock, so code
         * that takes the same lock never sees a half-copied set; source's directory is deleted
         * after the lock is released.
         */
        fun copySessionState(target: AccountRecord, source: AccountRecord) {
            target.lock.writeLock().lock()
            target.sessionCsrfToken = source.sessionCsrfToken
            target.sessionCookies = source.sessionCookies
            target.sessionAuthHeader = source.sessionAuthHeader
            target.accessToken = source.accessToken
            target.refreshToken = source.refreshToken
            target.sessionTimeStamp = source.sessionTimeStamp
            target.sessionExpiresAt = source.sessionExpiresAt
            target.username = source.username
            target.email = source.email
            target.lock.writeLock().unlock()
            StreamUtil.deleteDirectory(source.accountDir)
        }
    }
}
