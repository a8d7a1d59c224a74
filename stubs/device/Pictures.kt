/*
 * A tap on the picture of a list row (stubs/device): `picture <text>` finds the row of a list on screen that shows the
 * text and taps the picture (the clickable image) in that row, as a finger on it does.
 */
package device

import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** Taps the clickable picture in the list row that shows the text. */
fun Device.tapPicture(text: String) {
    fun views(v: View): Sequence<View> = sequence { if (v.isShown) { yield(v); if (v is ViewGroup) for (i in 0 until v.childCount) yieldAll(views(v.getChildAt(i))) } }
    val wm = WindowManagerGlobal.getInstance()
    val label = wm.viewRootNames.mapNotNull { wm.getRootView(it) }.filter { it.isShown }.reversed()
        .firstNotNullOfOrNull { r -> views(r).firstOrNull { it is TextView && it.text.toString() == text } } ?: error("not on screen: $text")
    var row: View = label
    while (row.parent !is RecyclerView) row = row.parent as? View ?: error("not in a list: $text")
    val picture = views(row).firstOrNull { it is ImageView && it.hasOnClickListeners() } ?: error("no picture in the row of: $text")
    // performClick calls the listener directly, with no touch events, and it does not check
    // whether the view is enabled, as a real tap would.
    check(picture.performClick()) { "nothing happens on tap: $text" }
}
