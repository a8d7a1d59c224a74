/*
 * A finger on a seek bar (stubs/device): `seek <question> <fraction>` finds the text on screen (a questionnaire's
 * question) and drags the seek bar of its row to the fraction (0 to 1) of the bar's track: down on the thumb, moves,
 * up, as a finger does.
 */
package device

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.SeekBar
import android.widget.TextView

/** Drags the seek bar beside the text to the fraction of its track. */
fun Device.seek(question: String, fraction: Float) {
    fun views(v: View): Sequence<View> = sequence { if (v.isShown) { yield(v); if (v is ViewGroup) for (i in 0 until v.childCount) yieldAll(views(v.getChildAt(i))) } }
    val wm = WindowManagerGlobal.getInstance()
    val label = wm.viewRootNames.mapNotNull { wm.getRootView(it) }.filter { it.isShown }.reversed()
        .firstNotNullOfOrNull { r -> views(r).firstOrNull { it is TextView && it.text.toString() == question } } ?: error("not on screen: $question")
    var row: View? = label
    while (row != null && views(row).none { it is SeekBar }) row = row.parent as? View
    val bar = row?.let { views(it).first { v -> v is SeekBar } as SeekBar } ?: error("no seek bar beside: $question")
    val at = IntArray(2).also { bar.getLocationInWindow(it) }
    val track = bar.width - bar.paddingLeft - bar.paddingRight
    val from = at[0] + bar.paddingLeft + track * bar.progress / bar.max.toFloat()
    val to = at[0] + bar.paddingLeft + track * fraction
    val y = at[1] + bar.height / 2f
    val start = android.os.SystemClock.uptimeMillis()
    fun event(action: Int, x: Float, t: Long) = MotionEvent.obtain(start, start + t, action, x, y, 0).also { bar.rootView.dispatchTouchEvent(it); it.recycle() }
    event(MotionEvent.ACTION_DOWN, from, 0)
    for (i in 1..10) event(MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, i * 16L)
    event(MotionEvent.ACTION_UP, to, 176)
}
