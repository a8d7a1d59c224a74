/*
 * Brings the Health Connect state in line with the real permissions. It stores the result of
 * hasPermissions() and, when that is false, switches Health Connect off both in the model and in
 * the default shared preferences.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList

import androidx.preference.PreferenceManager
import com.sap.sports.teamone.v2.ui.compose.eventList.model.EventListModel
import app.sync.SyncManagerBase

internal suspend fun EventListStartScreenEffect(viewModel: EventListModel) {
    val healthConnectModel = viewModel.healthConnectModel

    healthConnectModel.permissionsGranted.value = healthConnectModel.hasPermissions()

    // Runs only when permissionsGranted ended up false, which is whenever hasPermissions()
    // returned false.
    if (!healthConnectModel.permissionsGranted.value) {
        healthConnectModel.healthConnectActive.value = false


        // The preferences come from the application context held by SyncManagerBase.
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(SyncManagerBase.appContext)

        // The outer apply() saves the edit asynchronously, and the inner apply only scopes
        // putBoolean.
        sharedPreferences.edit().apply {
            putBoolean("prefHealthConnectActive", false)
        }.apply()
    }
}
