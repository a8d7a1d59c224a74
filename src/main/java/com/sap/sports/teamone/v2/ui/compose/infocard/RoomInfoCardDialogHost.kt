/*
 * Prepares the dialog's window and then draws RoomInfoCardDialogBody, passing all constructor
 * values through. It reads a View from the composer with the key H_2.f and takes that view's
 * parent. If the parent is an l_2, it reads a Window through x, and a WindowGravityAction over
 * that window goes to c_2.g. The body is wrapped by b_2.b and handed to a_2.a as its fifth
 * argument.
 */
package com.sap.sports.teamone.v2.ui.compose.infocard

import android.view.View
import android.view.Window
import androidx.compose.runtime.E0_2
import androidx.compose.runtime.W
import androidx.compose.runtime.Y_2
import androidx.compose.runtime.c_2
import androidx.compose.runtime.i_2
import androidx.compose.runtime.m_2
import androidx.compose.ui.graphics.H_2
import androidx.compose.ui.window.l_2

internal class RoomInfoCardDialogHost(
    private val room: Y_2,
    private val image: Y_2,
    private val defaultImage: H_2,
    private val memberCount: W,
    private val lastConversationTime: Y_2,
    private val chatClick: () -> Unit,
    private val onDismiss: () -> Unit,
    private val showDeleteWarning: Y_2
) : (i_2, Int) -> Unit {
    public override fun invoke(
        composer: i_2,
        flags: Int
    ) {
        if ((flags and 11) != 2 || !(composer as m_2).x()) {
            val viewLocal: E0_2 = androidx.compose.ui.platform.H_2.f
            val parent = ((composer as m_2).k(viewLocal) as View).parent
            // Safe cast: a parent that is not an l_2 yields a null window, and WindowGravityAction
            // then leaves the gravity alone.
            val provider = parent as? l_2
            val dialogWindow: Window? = if (provider != null) (provider as androidx.compose.ui.window.j_2).x else null

            // Pins the dialog window to the top of the screen
            c_2.g(WindowGravityAction(dialogWindow), composer)
            com.google.accompanist.appcompattheme.a_2.a(
                null,
                false,
                false,
                null,
                androidx.compose.runtime.internal.b_2.b(
                    -245449818,
                    RoomInfoCardDialogBody(room, image, defaultImage, memberCount, lastConversationTime, chatClick, onDismiss, showDeleteWarning),
                    composer
                ),
                composer,
                24576,
                15
            )
        } else {
            (composer as m_2).L()
        }
    }
}
