/*
 * Flips the shared mailDropdown state on each call, so true becomes false and two calls restore
 * the start.
 */
package com.sap.sports.teamone.v2.ui.compose.infocard

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Lambda

internal class MailDropdownToggle(
    private val mailDropdown: MutableState<Boolean>
) : Lambda<Unit>(0), () -> Unit {

    fun invoke2() {
        mailDropdown.value = !mailDropdown.value
    }

    override fun invoke() = invoke2()
}
