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
    // The system records the grant for the package too, where getPackageInfo's requestedPermissionsFlags show it.
    if (grant) permissions.forEach { activity.packageManager.grantRuntimePermission(activity.packageName, it, android.os.Process.myUserHandle()) }
    // Every permission in the request gets the same answer here, where the user may allow some
    // permissions of a request and deny others.
    val results = IntArray(permissions.size) { if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }
    // Delivered as the system delivers it, so that the activity takes a next request (it refuses one while another is open).
    val data = android.content.Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions).putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results)
    org.robolectric.util.ReflectionHelpers.callInstanceMethod<Unit>(android.app.Activity::class.java, activity, "dispatchRequestPermissionsResult",
        org.robolectric.util.ReflectionHelpers.ClassParameter.from(Int::class.javaPrimitiveType, request.requestCode),
        org.robolectric.util.ReflectionHelpers.ClassParameter.from(android.content.Intent::class.java, data))
}

/** The request that each activity had answered last, so that one request is answered once. */
private val answered = java.util.WeakHashMap<android.app.Activity, Any>()
