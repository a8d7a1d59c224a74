/*
 * Opens the system app-details settings screen for this app by building an intent and passing it
 * to launcher.a.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.calendarIntegration

import functions.UnitAction
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.f_2
import kotlin.jvm.internal.Lambda

internal class EventListNoCalendarPermissionSettings(
    private val launcher: f_2,
    private val context: Context,
) : Lambda<Unit>(0), UnitAction<Unit> {
    override operator fun invoke() {
        val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
        // The data URI has the form package:<packageName>, which names this app's own entry.
        intent.data = Uri.fromParts("package", context.packageName, null)
        launcher.a(intent)
    }
}
