package com.sap.sports.teamone.v2.application.fragment

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

// Adapts a Kotlin function to a LiveData observer; equality follows the wrapped function.
class LiveDataObserverAdapter(
    val callback: (Any?) -> Unit
) : Observer<Any?>, FunctionAdapter {

    /**
     * Every value is passed straight to the callback, null included.
     */
    override fun onChanged(value: Any?): Unit
        = callback.invoke(value)

    /**
     * Two adapters are equal when they wrap the same function, so removing an observer with a
     * fresh adapter for that function still finds the original.
     */
    override fun equals(other: Any?)
        = other is Observer<*> && other is FunctionAdapter
        && callback == other.functionDelegate

    override fun hashCode()
        = callback.hashCode()

    override fun getFunctionDelegate(): Function<*>
        = callback
}
