/*
 * Part of the device stand-in (stubs/device, Device.kt): the browser as a screen that an activity of the app started for
 * a result (MediaBrowser opens a link attachment with startActivityForResult). `back` in the browser closes it and
 * hands RESULT_CANCELED back to that activity, as Android does when the user leaves the browser.
 */
package device

import android.app.Activity
import android.content.Intent
import org.robolectric.Shadows.shadowOf

class BrowserResult {
    private var caller: Pair<Activity, Intent>? = null

    /** The browser took the intent: when the top activity started it for a result, the browser waits for `back`. */
    fun opened(top: Activity?, intent: Intent) {
        caller = top?.takeIf { shadowOf(it).peekNextStartedActivityForResult()?.intent?.filterEquals(intent) == true }?.let { it to intent }
    }

    /** `back` while such a browser is open: it closes with its result to the caller; false when none is open. */
    fun back(): Boolean {
        val (activity, intent) = caller ?: return false
        caller = null
        println("  browser: back (result to ${activity.javaClass.simpleName})")
        shadowOf(activity).receiveResult(intent, Activity.RESULT_CANCELED, null)
        return true
    }
}
