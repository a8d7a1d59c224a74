/*
 * A tap on a Compose switch by the label of its row (stubs/device): `switch <label>` finds the text on screen and
 * flips the switch that stands in the same row (or the nearest enclosing layout), as a finger on it does.
 */
package device

import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull

/** Flips the switch beside the label. */
fun Device.toggleSwitch(label: String) {
    fun views(v: View): Sequence<View> = sequence { if (v.isShown) { yield(v); if (v is ViewGroup) for (i in 0 until v.childCount) yieldAll(views(v.getChildAt(i))) } }
    fun nodes(n: SemanticsNode): Sequence<SemanticsNode> = sequence { yield(n); n.children.forEach { yieldAll(nodes(it)) } }
    val wm = WindowManagerGlobal.getInstance()
    val all = wm.viewRootNames.mapNotNull { wm.getRootView(it) }.filter { it.isShown }.flatMap { views(it).filterIsInstance<RootForTest>().toList() }
        .flatMap { nodes(it.semanticsOwner.unmergedRootSemanticsNode).toList() }
    val text = all.firstOrNull { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == label } == true } ?: error("not on screen: $label")
    var row: SemanticsNode? = text.parent
    while (row != null) {
        val switch = nodes(row).firstOrNull { it.config.getOrNull(SemanticsProperties.ToggleableState) != null }
        val click = switch?.config?.getOrNull(SemanticsActions.OnClick)?.action
        // The switch's click action is run directly, not through the touch events that a finger
        // sends.
        if (click != null) { click(); return }
        row = row.parent
    }
    error("no switch beside: $label")
}
