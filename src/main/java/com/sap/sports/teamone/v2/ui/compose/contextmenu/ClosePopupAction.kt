package com.sap.sports.teamone.v2.ui.compose.contextmenu

/**
 * Action that closes the pop up.
 */
class ClosePopupAction(private val closePopup: () -> Unit) : () -> Unit {

    override fun invoke() {
        // Runs only the callback given at construction, with no state of its own.
        closePopup()
    }
}
