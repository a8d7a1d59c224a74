/*
 * Drives the calendar integration screen through an EventListPermissionState that the caller holds
 * and changes through the callbacks. CalendarPermissionContent picks what to show. In REQUEST it
 * runs the permission check. Otherwise it shows an explanation with either the activation switch
 * or a notice leading to the app settings. EventListPermissionCheck moves INITIAL to REQUEST and
 * launches the system prompt for CalendarPermissions. Once both permissions are held, it sets
 * GRANTED and activates. Returning from the settings screen reports GRANTED or DENIED, depending
 * on AccountUtils.isEnabled.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.calendarIntegration

import com.sap.sports.teamone.R
import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.sap.sports.teamone.v2.eventList.enums.EventListPermissionState
import com.sap.sports.teamone.v2.ui.compose.account.SynchronizeCalendarControl
import com.sap.sports.teamone.v2.ui.compose.eventList.EventListTextButton
import app.calendar.AccountUtils

// Permissions needed to read and write the device calendar.
val CalendarPermissions: Array<String> =
    arrayOf(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)

/**
 * Shown while the calendar integration is off (EventListNoCalendarIntegration in the decompiled
 * form): in the REQUEST state it runs the permission check, otherwise it explains the integration
 * and offers the activation switch, or, after a denial, the way to the app settings.
 */
@Composable
fun CalendarPermissionContent(
    permissionState: EventListPermissionState,
    permissionDenied: Boolean,
    launchRequest: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    openRequest: (EventListPermissionState) -> Unit = {},
    onPositiveButton: () -> Unit
) {
    Box(modifier = Modifier.fillMaxSize().background(colorResource(R.color.background_screen), RectangleShape)) {
        // Only REQUEST runs the permission check. Every other state, including INITIAL and
        // GRANTED, shows the list instead.
        if (permissionState == EventListPermissionState.REQUEST) {
            // The check gets openRequest to change the state and onPositiveButton to activate once
            // both permissions are held.
            EventListPermissionCheck(permissionState, openRequest, launchRequest, onPositiveButton)
        } else {
            // A single item keeps the whole explanation scrolling as one block.
            LazyColumn(contentPadding = PaddingValues(horizontal = 20.dp)) {
                item {
                    // permissionDenied chooses between the settings notice and the activation
                    // switch. openRequest receives their state changes; with its empty default,
                    // those changes are dropped.
                    EventListNoCalendarIntegrationItem(permissionDenied, openRequest, onPositiveButton)
                }
            }
        }
    }
}

/**
 * The single list item explaining the calendar integration, with either the permission notice or
 * the activation control.
 */
@Composable
private fun EventListNoCalendarIntegrationItem(
    showNoPermissionInfo: Boolean,
    setPermissionState: (EventListPermissionState) -> Unit,
    activateCalendarIntegration: () -> Unit
) {
    // The body texts share text_primary, and the header uses accent in bold.
    val bodyColor = colorResource(R.color.text_primary)
    Text(
        stringResource(R.string.calendar_sync_label),
        modifier = Modifier.fillMaxWidth().padding(top = 36.dp, bottom = 24.dp),
        color = colorResource(R.color.accent),
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.h5
    )
    Text(
        stringResource(R.string.calendar_integration_helper),
        modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp),
        color = bodyColor,
        style = MaterialTheme.typography.body1
    )
    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        // The image tells the two cases apart: the info picture goes with the notice, the plain
        // one with the switch.
        Image(painterResource(if (showNoPermissionInfo) R.drawable.calendar_integration_info else R.drawable.calendar_integration_none), "")
    }
    if (showNoPermissionInfo) {
        // The notice passes its GRANTED or DENIED result straight to setPermissionState.
        EventListNoCalendarPermission(Modifier.padding(top = 10.dp), setPermissionState)
    } else {
        Text(
            stringResource(R.string.calendar_integration_info),
            modifier = Modifier.fillMaxWidth().padding(top = 12.dp, bottom = 24.dp),
            color = bodyColor,
            style = MaterialTheme.typography.body1
        )
        // The switch is always drawn off. Toggling it never flips it and only runs the lambda
        // below.
        Box(contentAlignment = Alignment.TopCenter) {
            Box(modifier = Modifier.padding(bottom = 24.dp)) {
                // Without calendar permission the switch asks for the permission instead of
                // activating, so activation never runs while permission is missing.
                SynchronizeCalendarControl(false) {
                    // When AccountUtils.isEnabled returns false, the state moves to REQUEST and
                    // CalendarPermissionContent shows the permission check. When it returns true,
                    // activation runs directly.
                    if (!AccountUtils.isEnabled()) {
                        setPermissionState(EventListPermissionState.REQUEST)
                    } else {
                        activateCalendarIntegration()
                    }
                }
            }
        }
        // The two form texts appear only together with the switch, never with the notice.
        Text(
            stringResource(R.string.calendar_integration_form),
            modifier = Modifier.fillMaxWidth().padding(bottom = 24.dp),
            color = bodyColor,
            style = MaterialTheme.typography.body1
        )
        Text(
            stringResource(R.string.calendar_integration_form2),
            modifier = Modifier.fillMaxWidth().padding(bottom = 24.dp),
            color = bodyColor,
            style = MaterialTheme.typography.body1
        )
    }
}

/**
 * Notice that the calendar permission is missing, with a button opening the app's system settings;
 * on return the permission is checked again and reported as GRANTED or DENIED.
 */
@Composable
fun EventListNoCalendarPermission(
    modifier: Modifier = Modifier,
    updateAuthorizationState: (EventListPermissionState) -> Unit
) {
    // The icon and message share text_primary, and the button uses permission_button.
    val iconColor = colorResource(R.color.text_primary)
    val buttonColor = colorResource(R.color.permission_button)
    val context = LocalContext.current
    // The launch result itself is ignored; the permission is rechecked directly.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // This callback runs when the settings screen returns, whatever the user did there. It
        // reports the state that AccountUtils.isEnabled gives at that moment.
        updateAuthorizationState(
            if (AccountUtils.isEnabled()) EventListPermissionState.GRANTED
            else EventListPermissionState.DENIED
        )
    }
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The 50dp icon box sets the indent that the button repeats with its 50dp start
            // padding, placing the button under the message text.
            Box(modifier = Modifier.size(50.dp), contentAlignment = Alignment.Center) {
                Icon(painterResource(R.drawable.ic_no_permission), "", tint = iconColor)
            }
            Text(
                stringResource(R.string.calendar_permission_message),
                color = iconColor,
                textAlign = TextAlign.Start,
                style = MaterialTheme.typography.body1
            )
        }
        // Zero content padding keeps the button text flush with that indent.
        EventListTextButton(
            modifier = Modifier.padding(start = 50.dp),
            contentPadding = PaddingValues(0.dp),
            text = stringResource(R.string.calendar_permission_button),
            color = buttonColor,
            onClick = {
                // Opens the system app-details screen, where the user can grant the permission.
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                intent.data = Uri.fromParts("package", context.packageName, null)
                launcher.launch(intent)
            }
        )
    }
}

/**
 * Checks the calendar permissions. While one is missing, the INITIAL state moves to REQUEST and the
 * REQUEST state launches the permission prompt; when all are held, the state is set to GRANTED and
 * the integration is activated.
 */
@Composable
fun EventListPermissionCheck(
    authorizationState: EventListPermissionState,
    setPermissionState: (EventListPermissionState) -> Unit,
    permissionCheckLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    activateCalendarIntegration: () -> Unit
) {
    val context = LocalContext.current
    // Each composition rechecks both permissions. The first one not granted decides the branch, so
    // a single missing permission is enough to skip GRANTED.
    for (permission in CalendarPermissions) {
        if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            // From INITIAL the state only moves to REQUEST; the launch happens on a later pass.
            if (authorizationState == EventListPermissionState.INITIAL) {
                // Returning right away means INITIAL never also launches the prompt in the same
                // pass.
                setPermissionState(EventListPermissionState.REQUEST)
                return
            }
            // Launched again whenever the authorization state changes.
            LaunchedEffect(authorizationState) {
                // In any state other than REQUEST, such as DENIED, the effect does nothing, so the
                // prompt is not repeated.
                if (authorizationState == EventListPermissionState.REQUEST) {
                    // Read and write are requested together, because syncing events needs both.
                    permissionCheckLauncher.launch(CalendarPermissions)
                }
            }
            // This return skips the GRANTED branch while any permission is missing.
            return
        }
    }
    // The state is set to GRANTED before activation, so activation runs with the permission
    // already recorded.
    setPermissionState(EventListPermissionState.GRANTED)
    // From CalendarPermissionContent this point is reached only in the REQUEST state, because
    // other states never call the check there.
    activateCalendarIntegration()
}
