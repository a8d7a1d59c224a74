/*
 * Part of the device stand-in (stubs/device, Device.kt): the phone's network type and the apps and services that take
 * an app's media. `network wifi|mobile` makes Wi-Fi or mobile data the active network (the device starts on Wi-Fi)
 * and tells the apps' network callbacks. A share target (SEND) and a viewer (VIEW) read the URI that the app granted
 * and print its type and size. MediaStore: the system's media provider (authority `media`), its rows in memory and
 * its files in a folder, as apps write to it (insert, pending, write, update); `mediastore` lists what is there.
 */
package device

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.Cursor
import android.database.MatrixCursor
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.ParcelFileDescriptor
import org.robolectric.Shadows.shadowOf

class MediaApps(private val context: Context) {
    /** The share target and the viewer, before the mail app for the media types that they take. */
    fun install() {
        val pm = shadowOf(context.packageManager)
        for ((app, action) in listOf("share" to Intent.ACTION_SEND, "viewer" to Intent.ACTION_VIEW)) {
            val c = android.content.ComponentName("device.$app", "device.$app.Main")
            pm.addActivityIfNotPresent(c)
            pm.addIntentFilterForActivity(c, IntentFilter(action).apply {
                listOf("image/*", "video/*", "audio/*", "application/*").forEach { addDataType(it) }
                if (action == Intent.ACTION_VIEW) { addDataType("text/*"); addDataScheme("content") }
                addCategory(Intent.CATEGORY_DEFAULT); priority = 1 })
        }
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal(MediaStoreProvider.AUTHORITY,
            org.robolectric.Robolectric.buildContentProvider(MediaStoreProvider::class.java).create(MediaStoreProvider.AUTHORITY).get())
    }

    /** What the share target and the viewer received: the app, the type and the bytes read, oldest first. */
    val received = ArrayList<Triple<String, String?, ByteArray>>()

    /** The share target or the viewer: reads the granted URI and prints what it got. */
    @Suppress("DEPRECATION")
    fun receive(app: String, intent: Intent) {
        val uri = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM) ?: intent.data ?: return
        val granted = intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0
        val bytes = context.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
        received += Triple(app.removePrefix("device."), intent.type, bytes)
        println("  ${app.removePrefix("device.")}: ${intent.type} ${bytes.size} bytes ${if (granted) "read" else "read (no grant)"} $uri")
    }

    /** Makes Wi-Fi or mobile data the active network, as the phone moving into or out of a Wi-Fi does. */
    fun network(kind: String) {
        val cm = context.getSystemService(ConnectivityManager::class.java)
        val wifi = kind == "wifi"
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
            if (wifi) ConnectivityManager.TYPE_WIFI else ConnectivityManager.TYPE_MOBILE, 0, true, android.net.NetworkInfo.State.CONNECTED))
        val network = cm.activeNetwork   // the network of that type
        val caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addTransportType(if (wifi) NetworkCapabilities.TRANSPORT_WIFI else NetworkCapabilities.TRANSPORT_CELLULAR) }
        shadowOf(cm).setNetworkCapabilities(network, caps)
        // Every registered callback gets only onCapabilitiesChanged here, whatever request it was
        // registered with; Android calls only the callbacks whose request matches the network, and
        // on a change of default network it also sends onAvailable and onLost.
        shadowOf(cm).networkCallbacks.forEach { it.onCapabilitiesChanged(network, caps) }
        println("  network: $kind")
    }

    /** A finger on the centre of the text's part on screen (down, up): the view under it that takes touches gets the tap. */
    fun touch(root: android.view.View, what: String) {
        fun all(v: android.view.View): Sequence<android.view.View> = sequence { if (v.isShown) { yield(v); if (v is android.view.ViewGroup) for (i in 0 until v.childCount) yieldAll(all(v.getChildAt(i))) } }
        val view = all(root).firstOrNull { it is android.widget.TextView && it.text.toString() == what && it.getGlobalVisibleRect(android.graphics.Rect()) } ?: error("not on screen: $what")
        val shown = android.graphics.Rect().also { view.getGlobalVisibleRect(it) }   // the part of the text that a list leaves on screen
        val x = shown.exactCenterX()
        val y = shown.exactCenterY()
        val start = android.os.SystemClock.uptimeMillis()
        for (action in listOf(android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP))
            android.view.MotionEvent.obtain(start, start + 50, action, x, y, 0).also { root.dispatchTouchEvent(it); it.recycle() }
    }

    /** A finger dragged across the window's middle (up, down, left or right), as a swipe to the next page does. */
    fun drag(root: android.view.View, direction: String) {
        val (dx, dy) = mapOf("up" to (0f to -0.5f), "down" to (0f to 0.5f), "left" to (-0.6f to 0f), "right" to (0.6f to 0f))[direction] ?: error("drag up|down|left|right")
        val x = root.width / 2f
        val y = root.height / 2f
        val start = android.os.SystemClock.uptimeMillis()
        fun event(action: Int, f: Float, t: Long) = android.view.MotionEvent.obtain(start, start + t, action, x + f * dx * root.width, y + f * dy * root.height, 0)
            .also { root.dispatchTouchEvent(it); it.recycle() }
        event(android.view.MotionEvent.ACTION_DOWN, 0f, 0)
        for (i in 1..10) event(android.view.MotionEvent.ACTION_MOVE, i / 10f, i * 16L)
        event(android.view.MotionEvent.ACTION_UP, 1f, 176)
    }

    /** Prints the MediaStore's entries: collection, folder, name, type, size and whether pending. */
    fun listMediaStore() = MediaStoreProvider.rows.forEach { (id, r) ->
        println("  mediastore: ${r.getAsString("collection")} ${r.getAsString("relative_path")}/${r.getAsString("_display_name")} " +
            "${r.getAsString("mime_type")} ${MediaStoreProvider.file(id).length()} bytes" + if (r.getAsInteger("is_pending") == 1) " pending" else "")
    }
}

/** The system's media provider: rows by id (volume and collection from the URI), each row's file in a folder. */
class MediaStoreProvider : ContentProvider() {
    override fun onCreate() = true

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val id = rows.size + 1L
        rows[id] = ContentValues(values).apply { put("collection", uri.pathSegments.getOrNull(1)) }
        file(id).apply { parentFile.mkdirs(); writeBytes(ByteArray(0)) }
        return android.content.ContentUris.withAppendedId(uri, id)
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?): Int =
        rows[android.content.ContentUris.parseId(uri)]?.let { it.putAll(values); 1 } ?: 0

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
        val columns = arrayOf("_id", "_display_name", "mime_type", "relative_path", "is_pending", "_size")
        // The projection, selection, arguments and sort order are ignored in this stub: all six
        // columns and every row of the URI's collection come back, in id order. The platform
        // MediaStore applies them.
        return MatrixCursor(columns).apply { rows.filter { it.value.getAsString("collection") == uri.pathSegments.getOrNull(1) }.forEach { (id, r) ->
            addRow(arrayOf<Any?>(id, r.get("_display_name"), r.get("mime_type"), r.get("relative_path"), r.get("is_pending"), file(id).length())) } }
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(file(android.content.ContentUris.parseId(uri)), ParcelFileDescriptor.parseMode(mode))

    /**
     * Only the row is removed here and its file stays in the folder; the platform MediaStore
     * deletes the item's file with its row.
     */
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = if (rows.remove(android.content.ContentUris.parseId(uri)) != null) 1 else 0

    override fun getType(uri: Uri): String? = rows[android.content.ContentUris.parseId(uri)]?.getAsString("mime_type")

    companion object {
        const val AUTHORITY = "media"
        val rows = java.util.concurrent.ConcurrentSkipListMap<Long, ContentValues>()
        fun file(id: Long) = java.io.File(System.getProperty("java.io.tmpdir"), "device-mediastore-${android.os.Process.myPid()}/$id")
    }
}
