/*
 * Sets Gravity.TOP on the held dialog window when run; a null window is skipped.
 */
package com.sap.sports.teamone.v2.ui.compose.infocard

import android.view.Gravity
import android.view.Window

internal class WindowGravityAction(private val dialogWindow: Window?) : () -> Unit {
    override fun invoke() {
        dialogWindow?.setGravity(Gravity.TOP)
    }
}
