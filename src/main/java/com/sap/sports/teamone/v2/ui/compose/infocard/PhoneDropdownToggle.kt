/*
 * Flips the shared phoneDropdown state on each call, so false becomes true and two calls restore
 * the start.
 */
package com.sap.sports.teamone.v2.ui.compose.infocard

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Lambda

internal class PhoneDropdownToggle(
    private val phoneDropdown: MutableState<Boolean>
) : Lambda<Unit>(0), () -> Unit {

    fun invoke2() {
        phoneDropdown.value = !phoneDropdown.value
    }

    override fun invoke() = invoke2()
}
