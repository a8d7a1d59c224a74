/*
 * Composable content that renders PersonDetailsCard for the stored view model, reading the picture
 * alias from that same model and passing the six callbacks straight through.
 */
package com.sap.sports.teamone.v2.ui.compose.infocard

import androidx.compose.runtime.Composer
import com.sap.sports.teamone.v2.person.Address
import app.person.PersonDetailsViewModel

internal class PersonInfoCardDialogBodyContent(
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
            // Skipping leaves the earlier card output in place; any other rs value, such as 3,
            // draws the card again.
            ls.skipToGroupEnd()
        } else PersonDetailsCard(model, model.pictureAlias, emailClick, phoneClick, addressClick, chatClick, onDismiss, myProfileClick, ls, 8, 0)
    }
}
