/*
 * Base for operations that act on a node through apply; subclasses may override how integer and
 * object parameters are named.
 */
package app.compose.node

import androidx.compose.runtime.q_2
import androidx.compose.runtime.v0_2
import androidx.compose.ui.node.p0_2
import app.compose.node.D_2

abstract class NodeParameter(val firstValue: Int = 0, val secondValue: Int = 0) {
    abstract fun apply(parent: D_2, node: p0_2, slots: v0_2, applier: q_2)

    open fun intParameterName(value: Int) = "IntParameter($value)"

    open fun objectParameterName(value: Int) = "ObjectParameter($value)"

    /**
     * Final, so every subclass prints as its simple class name, and an anonymous one prints an
     * empty string.
     */
    final override fun toString() = this::class.simpleName ?: ""
}
