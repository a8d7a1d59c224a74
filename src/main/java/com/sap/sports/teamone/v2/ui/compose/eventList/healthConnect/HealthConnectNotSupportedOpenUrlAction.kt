package com.sap.sports.teamone.v2.ui.compose.eventList.healthConnect

import androidx.compose.ui.platform.UriHandler

/**
 * Opens the given URL with the URI handler.
 */
private class HealthConnectNotSupportedOpenUrlAction(
    private val handler: UriHandler,
    private val url: String,
) : () -> Unit {
    override fun invoke() {
        // Which app, if any, handles the URL is up to the handler; this passes it through as
        // given.
        handler.openUri(url)
    }
}
