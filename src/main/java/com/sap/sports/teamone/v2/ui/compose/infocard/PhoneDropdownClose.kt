/*
 * Sets the shared phoneDropdown state to false on every call, so repeated calls keep it false.
 */
package com.sap.sports.teamone.v2.ui.compose.infocard

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Lambda

internal class PhoneDropdownClose(
    private val phoneDropdown: MutableState<Boolean>
) : Lambda<Unit>(0), () -> Unit {

    fun invoke2() {
        phoneDropdown.value = false
    }

    override fun invoke() = invoke2()
}
