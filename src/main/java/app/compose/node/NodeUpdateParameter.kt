/*
 * A stateless node operation whose apply casts node.c() to ComposeNodeLifecycleCallback and calls
 * d(), throwing ClassCastException for any other type; Default is a shared instance.
 */
package app.compose.node

import androidx.compose.runtime.ComposeNodeLifecycleCallback
import androidx.compose.runtime.q_2
import androidx.compose.runtime.v0_2
import androidx.compose.ui.node.p0_2
import app.compose.node.D_2

class NodeUpdateParameter constructor(): NodeParameter(0, 0) {
    override fun apply(parent: D_2, node: p0_2, slots: v0_2, applier: q_2) {
        (node.c() as ComposeNodeLifecycleCallback).d()
    }

    companion object {
        val Default = NodeUpdateParameter()
    }
}
