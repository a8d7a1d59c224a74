/*
 * A single shared no-argument callback that does nothing when invoked.
 */
package com.sap.sports.teamone.v2.ui.compose.infocard

import kotlin.jvm.internal.Lambda

internal object PersonHeaderLambda1 : Lambda<Unit>(0), () -> Unit {

    fun invoke2() { }

    override fun invoke() = invoke2()
}
