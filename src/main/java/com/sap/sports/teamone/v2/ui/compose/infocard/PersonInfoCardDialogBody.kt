/*
 * Composable body that wraps the person details content in an AppCompatTheme. Each invocation
 * builds a fresh PersonInfoCardDialogBodyContent from the stored view model and six callbacks,
 * hands it through b_2.b, and passes the result as the theme's content.
 */
package com.sap.sports.teamone.v2.ui.compose.infocard

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.b_2
import com.google.accompanist.appcompattheme.AppCompatTheme
import com.sap.sports.teamone.v2.person.Address
import app.person.PersonDetailsViewModel

internal class PersonInfoCardDialogBody(
    private val model: PersonDetailsViewModel,
    private val emailClick: (String) -> Unit,
    private val phoneClick: (String) -> Unit,
    private val addressClick: (Address) -> Unit,
    private val chatClick: () -> Unit,
    private val onDismiss: () -> Unit,
    private val myProfileClick: () -> Unit,
) : (Composer, Int) -> Unit {
    operator override fun invoke(ls: Composer, rs: Int) {
        // Skip when nothing changed and the composer allows skipping
        if ((rs and 0xb) == 2 && ls.skipping) {
            ls.skipToGroupEnd()
        } else {
            // Theme with default context, colors, typography and shapes
            AppCompatTheme(null, false, false, null, b_2.b(232695650, PersonInfoCardDialogBodyContent(model, emailClick, phoneClick, addressClick, chatClick, onDismiss, myProfileClick), ls), ls, 24576, 15)
        }
    }
}
