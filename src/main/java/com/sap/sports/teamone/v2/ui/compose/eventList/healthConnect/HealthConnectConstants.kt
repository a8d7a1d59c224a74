package com.sap.sports.teamone.v2.ui.compose.eventList.healthConnect

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

internal object HealthConnectConstants {
    const val PROVIDER_PACKAGE = "com.google.android.apps.healthdata"

    /** The store page of the Health Connect app, which continues to its onboarding once installed. */
    const val URL = "market://details?id=$PROVIDER_PACKAGE&url=healthconnect%3A%2F%2Fonboarding"
}

/**
 * Opens a market:// link in the Play Store app; without the Play Store the same page opens on the
 * web.
 */
internal fun startMarketForUrl(url: String, context: Context) {
    val uri = Uri.parse(url)
    try {
        // setPackage limits resolution to the Play Store app, so on devices without it
        // startActivity throws instead of offering another market handler.
        context.startActivity(Intent(Intent.ACTION_VIEW, uri).setPackage("com.android.vending"))
    } catch (e: ActivityNotFoundException) {
        // encodedQuery keeps the url parameter still encoded (healthconnect%3A%2F%2Fonboarding),
        // so the web link carries the same query. A second ActivityNotFoundException here reaches
        // the caller.
        context.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?" + uri.encodedQuery))
        )
    }
}
