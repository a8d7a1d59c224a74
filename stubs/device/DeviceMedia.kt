/*
 * The phone's display and clipboard for the device stand-in (stubs/device, Device.kt): while a window can show a
 * Compose Popup (a ComposeView put straight onto the window, as the app's menus are, a Compose Dialog, or the popup's own window), frames
 * come as the device's clock passes each vsync, as a display does: the popup asks for a frame in every frame to follow
 * its anchor, and with each frame at once (Robolectric's way) the main looper would never be idle; so does a view's
 * running animation (the record button's pulse repeats forever). The clipboard's text is printed when it changes.
 */
package device

import android.content.ClipboardManager
import android.content.Context

/**
 * Pauses Robolectric's Choreographer, so that frames follow the clock at each vsync, only while a
 * window holds a Compose popup, dialog or view or runs an animation. Otherwise frames run at once,
 * unlike on a real display.
 */
class DeviceMedia(private val context: Context) {
    /** Frames by the clock while a window can show a Compose Popup, else each at once. */
    fun frames(windows: List<android.view.View>) = org.robolectric.shadows.ShadowChoreographer.setPaused(windows.any { w ->
        w.javaClass.name == "androidx.compose.ui.window.PopupLayout" ||
            w is android.view.ViewGroup && w.findViewById<android.view.View>(android.R.id.content)?.let { c -> c is android.view.ViewGroup && c.childCount > 0 &&
                c.getChildAt(0).javaClass.name == "androidx.compose.ui.window.DialogLayout" } == true ||   // a Compose Dialog's menus
            w is android.view.ViewGroup && (0 until w.childCount).any { w.getChildAt(it) is androidx.compose.ui.platform.ComposeView } || animating(w) })

    /** True while a view runs an animation (one that repeats forever, as a recording's pulse, asks for every frame). */
    private fun animating(v: android.view.View): Boolean = v.animation?.hasEnded() == false ||
        v is android.view.ViewGroup && (0 until v.childCount).any { animating(v.getChildAt(it)) }

    private var clip: String? = null

    /** Prints the clipboard's text when an app put a new one there. */
    fun printClipboard() {
        val text = context.getSystemService(ClipboardManager::class.java).primaryClip?.takeIf { it.itemCount > 0 }?.getItemAt(0)?.text?.toString()
        if (text != null && text != clip) println("  clipboard: $text")
        clip = text
    }
}
