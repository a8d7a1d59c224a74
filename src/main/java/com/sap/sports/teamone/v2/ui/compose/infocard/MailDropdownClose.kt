/*
 * Sets the shared mailDropdown state to false on every call, so repeated calls keep it false.
 */
package com.sap.sports.teamone.v2.ui.compose.infocard

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Lambda

internal class MailDropdownClose(
    private val mailDropdown: MutableState<Boolean>
) : Lambda<Unit>(0), () -> Unit {

    fun invoke2() {
        mailDropdown.value = false
    }

    override fun invoke() = invoke2()
}
