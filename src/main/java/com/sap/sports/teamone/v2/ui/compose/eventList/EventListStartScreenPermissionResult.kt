/*
 * Turns a calendar permission result into GRANTED or DENIED on the view model, and starts calendar
 * sync for the account when the result is GRANTED.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList

import app.account.AccountRecord
import android.Manifest
import com.sap.sports.teamone.v2.eventList.enums.EventListPermissionState
import com.sap.sports.teamone.v2.ui.compose.eventList.model.EventListModel

internal class EventListStartScreenPermissionResult(private var viewModel: EventListModel, private var account: AccountRecord) : (Map<String, Boolean>) -> Unit {

    override fun invoke(permissions: Map<String, Boolean>) {
        // Both permissions must be true, and a missing key counts as false, so a map holding only
        // READ_CALENDAR=true gives DENIED.
        val allPermissionsGranted = (permissions[Manifest.permission.READ_CALENDAR] ?: false) &&
                (permissions[Manifest.permission.WRITE_CALENDAR] ?: false)

        viewModel.permissionState.value = if (allPermissionsGranted) EventListPermissionState.GRANTED else EventListPermissionState.DENIED

        // This reads back the value just written.
        if (viewModel.permissionState.value == EventListPermissionState.GRANTED) {
            viewModel.enableCalendarSync(account)
        }
    }
}
