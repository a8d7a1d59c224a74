/*
 * The phone's runtime permission dialog (stubs/device): `allow` and `deny` answer the permission request that the
 * top activity made last, as the user's tap on the system dialog does; an allowed permission stays granted.
 */
package device

import android.content.pm.PackageManager
import org.robolectric.Shadows.shadowOf

/** Answers the top activity's last permission request: granted (`allow`) or refused (`deny`). */
fun Device.answerPermissionRequest(grant: Boolean) {
    val activity = top ?: error("no activity")
    val request = shadowOf(activity).lastRequestedPermission ?: error("no permission request on screen")
    check(answered.put(activity, request) !== request) { "no permission request on screen" }
    val permissions = request.requestedPermissions
    if (grant) shadowOf(activity.application).grantPermissions(*permissions)
    val results = IntArray(permissions.size) { if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }
    // The system's dialog is done, as the platform's result dispatch tells the activity: it may ask again.
    org.robolectric.util.ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false)
    activity.onRequestPermissionsResult(request.requestCode, permissions, results)
}

/** The request that each activity had answered last, so that one request is answered once. */
private val answered = java.util.WeakHashMap<android.app.Activity, Any>()
