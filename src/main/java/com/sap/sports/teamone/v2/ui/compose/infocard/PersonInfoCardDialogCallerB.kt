/*
 * Same behaviour as the A caller: each call redraws PersonInfoCardDialog from the stored model and
 * callbacks, and the rs parameter is ignored.
 */
package com.sap.sports.teamone.v2.ui.compose.infocard

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import com.sap.sports.teamone.v2.person.Address
import app.person.PersonDetailsViewModel

internal class PersonInfoCardDialogCallerB(
    private val model: PersonDetailsViewModel,
    private val emailClick: (String) -> Unit,
    private val phoneClick: (String) -> Unit,
    private val addressClick: (Address) -> Unit,
    private val chatClick: () -> Unit,
    private val myProfileClick: () -> Unit,
    private val onDismiss: () -> Unit,
    private val changed: Int,
    private val default: Int,
) : (Composer, Int) -> Unit {
    operator override fun invoke(ls: Composer, rs: Int) {
        // changed or 1 forces bit zero on, so 0 becomes 1 and 8 becomes 9 before
        // updateChangedFlags; default passes through as is.
        PersonInfoCardDialog(model, emailClick, phoneClick, addressClick, chatClick, myProfileClick, onDismiss, ls, updateChangedFlags(changed or 1), default)
    }
}
