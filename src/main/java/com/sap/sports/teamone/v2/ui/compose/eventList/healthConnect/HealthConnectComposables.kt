/*
 * Builds the Health Connect integration dialog. HealthConnectIntegrationDialog connects a
 * HealthConnectModel to HealthConnectIntegrationScreen, which picks a message from the
 * availability value and two flags, then shows either a connect button or an activation switch.
 * The connect button starts an activity-result permission request. Its callback checks
 * viewModel.hasPermissions() again in a coroutine and writes permissionsGranted and the active
 * flag, which is stored both in the model and in the default shared preferences. The screen
 * registers a lifecycle observer, so availability is read again each time the host resumes.
 * Dismissing the dialog or pressing its close button only clears permissionRequested.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.healthConnect

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.health.connect.client.contracts.HealthPermissionsRequestContract
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.preference.PreferenceManager
import com.sap.sports.teamone.R
import com.sap.sports.teamone.v2.healthConnect.HealthConnectAvailability
import com.sap.sports.teamone.v2.ui.compose.eventList.EventListTextButton
import com.sap.sports.teamone.v2.ui.compose.eventList.model.HealthConnectModel
import com.sap.sports.teamone.v2.ui.compose.reusable.iconFontFamily
import app.util2.IconFactory
import kotlinx.coroutines.launch

@Composable
internal fun HealthConnectNotInstalledMessage() {
    // The context is read here, during composition, because the onClick lambda runs outside
    // composition, where CompositionLocals cannot be read.
    val localContext = LocalContext.current
    val colorBody = colorResource(id = R.color.textColor)
    val colorButton = colorResource(id = R.color.textHighlightColor)
    val fontBody = MaterialTheme.typography.body1
    Column {
        Text(
            text = stringResource(R.string.health_connect__not_installed__body),
            color = colorBody, style = fontBody, textAlign = TextAlign.Justify
        )
        Spacer(Modifier.height(32.dp))
        // Zero content padding lines the button text up with the start edge of the body text above
        // it.
        EventListTextButton(
            onClick = { startMarketForUrl(HealthConnectConstants.URL, localContext) },
            color = colorButton,
            text = stringResource(R.string.health_connect__not_installed__button),
            contentPadding = PaddingValues(0.dp)
        )
    }
}

@Composable
internal fun HealthConnectNotSupportedMessage() {
    // Read during composition for the same reason as the context in
    // HealthConnectNotInstalledMessage: openUri runs later, inside the click lambda.
    val uriHandler = LocalUriHandler.current
    val colorBody = colorResource(id = R.color.textColor)
    val colorLink = colorResource(id = R.color.textHighlightColor)
    val fontBody = MaterialTheme.typography.body1
    val context = LocalContext.current
    val healthConnectUrl = "https://developer.android.com/health-connect"

    Column {
        Text(
            text = context.getString(R.string.health_connect__not_supported__body),
            color = colorBody, style = fontBody, textAlign = TextAlign.Justify
        )
        Spacer(Modifier.height(32.dp))
        EventListTextButton(
            onClick = { uriHandler.openUri(healthConnectUrl) },
            color = colorLink,
            text = context.getString(R.string.health_connect__not_supported__button),
            contentPadding = PaddingValues(0.dp)
        )
    }
}

@Composable
internal fun HealthConnectInstalledMessage(hasPermissions: Boolean) {
    val colorBody = colorResource(id = R.color.textColor)
    // Only the body text depends on the flag. true gives the success text and false gives the
    // failure text. Colour, style and justification are the same in both cases.
    val text: String = if (hasPermissions) {
        stringResource(R.string.health_connect__installed__body__success)
    } else {
        stringResource(R.string.health_connect__installed__body__failure)
    }
    val fontBody = MaterialTheme.typography.body1
    val textStyle = TextAlign.Justify
    Text(
        text = text,
        color = colorBody,
        style = fontBody,
        textAlign = textStyle
    )
}

@Composable
internal fun ActivateHealthConnectControl(
    hasPermissions: Boolean,
    onClick: () -> Unit,
) {
    val textColor = colorResource(id = R.color.textColor)

    Card(
        shape = RoundedCornerShape(12.dp),
        backgroundColor = colorResource(id = R.color.card_background),
        elevation = 2.dp
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the text column the width the switch leaves free. A long primary
            // line is then cut to one ellipsized line instead of pushing the switch out of the
            // card.
            Column(modifier = Modifier.weight(1f).padding(end = 10.dp)) {
                Text(
                    text = stringResource(R.string.health_connect__activation_primary_text),
                    color = textColor, style = MaterialTheme.typography.body1,
                    overflow = TextOverflow.Ellipsis, maxLines = 1
                )
                Text(
                    text = stringResource(R.string.health_connect__activation_secondary_text),
                    color = textColor, style = MaterialTheme.typography.body2
                )
            }
            // The switch shows hasPermissions and ignores the new value it reports. The caller
            // decides the new state, so the switch only signals that a toggle happened.
            Switch(
                checked = hasPermissions,
                onCheckedChange = { onClick() },
                colors = SwitchDefaults.colors(checkedThumbColor = colorResource(id = R.color.switch_thumb))
            )
        }
    }
}

@Composable
internal fun HealthConnectIntegrationScreen(
    healthConnectAvailability: HealthConnectAvailability,
    onResumeAvailabilityCheck: () -> Unit,
    onRequestPermissions: () -> Unit,
    hasPermissions: Boolean,
    wasPermissionRequestAccepted: Boolean,
    lifecycleOwner: LifecycleOwner = LocalLifecycleOwner.current,
    setIntegrationActive: (Boolean) -> Unit,
) {
    // The observer is created once per lifecycleOwner. rememberUpdatedState lets it always call
    // the latest onResumeAvailabilityCheck passed in, without registering again when a
    // recomposition supplies a new lambda.
    val currentOnResume by rememberUpdatedState(onResumeAvailabilityCheck)

    // Keyed on lifecycleOwner: if the owner changes, onDispose removes the observer from the old
    // lifecycle and a new one is added to the new owner. Leaving composition also removes it, so
    // no resume callbacks arrive after the screen is gone.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                currentOnResume()
            }
        }

        // A newly added observer is brought up to the lifecycle's current state. If the owner is
        // already resumed, ON_RESUME is delivered at once, so the availability check also runs on
        // first composition.
        lifecycleOwner.lifecycle.addObserver(observer)

        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    // --- Shared Properties ---
    val textColorGreen = colorResource(id = R.color.textColor)
    val textColorWhite = colorResource(id = R.color.mainTitleColor)
    val textColorLink = colorResource(id = R.color.textHighlightColor)
    val fontBody = MaterialTheme.typography.body1

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(32.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The icon is a glyph from the sports font, so fontFamily must stay iconFontFamily() for
        // the string to render as an icon.
        Text(
            text = IconFactory.getIconChar("icon-health-connect"), modifier = Modifier
                .padding(top = 16.dp),
            fontSize = 150.sp,
            fontFamily = iconFontFamily(),
            color = textColorWhite,
        )

        Spacer(Modifier.height(32.dp))

        // --- Section 1: Main Description ---
        Text(
            text = stringResource(R.string.health_connect__description),
            color = textColorWhite,
            style = MaterialTheme.typography.h6,
            textAlign = TextAlign.Start,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )

        Spacer(Modifier.height(32.dp))

        // Both flags true shows the success text whatever the availability is. In every other case
        // the message follows availability, and any other availability value shows no message
        // here.
        if (hasPermissions && wasPermissionRequestAccepted) {
            Text(
                text = stringResource(R.string.health_connect__installed__body__success),
                color = textColorGreen,
                style = fontBody,
                textAlign = TextAlign.Justify
            )
        } else {
            when (healthConnectAvailability) {
                HealthConnectAvailability.INSTALLED -> {
                    // The installed message receives wasPermissionRequestAccepted, not
                    // hasPermissions. Example: INSTALLED, accepted, active false shows the success
                    // body; INSTALLED, not accepted shows the failure body.
                    HealthConnectInstalledMessage(wasPermissionRequestAccepted)
                }

                HealthConnectAvailability.NOT_INSTALLED -> {
                    HealthConnectNotInstalledMessage()
                }

                HealthConnectAvailability.NOT_SUPPORTED -> {
                    HealthConnectNotSupportedMessage()
                }

                else -> {}
            }
        }

        // Only INSTALLED gets a control. An accepted request shows the switch; otherwise a centred
        // connect button calls onRequestPermissions. NOT_INSTALLED and NOT_SUPPORTED get no
        // control, since their messages carry their own buttons.
        if (healthConnectAvailability == HealthConnectAvailability.INSTALLED) {
            Spacer(Modifier.height(32.dp))
            if (wasPermissionRequestAccepted) {
                // Each toggle passes the negation of the current flag. With hasPermissions true, a
                // tap calls setIntegrationActive(false), and the switch moves only once the caller
                // recomposes with the new value.
                ActivateHealthConnectControl(hasPermissions) { setIntegrationActive(!hasPermissions) }
            } else {
                // The Box takes the full column width so that align(Alignment.Center) can centre
                // the button inside it.
                Box(modifier = Modifier.fillMaxWidth()) {
                    EventListTextButton(
                        modifier = Modifier.align(Alignment.Center),
                        onClick = { onRequestPermissions() },
                        color = textColorLink,
                        text = stringResource(R.string.health_connect__connect_button),
                        contentPadding = PaddingValues(0.dp)
                    )
                }
            }
        }

        // A second INSTALLED-only block adds a footer below the control: the activation text after
        // an accepted request, otherwise the enabled message.
        if (healthConnectAvailability == HealthConnectAvailability.INSTALLED) {
            Spacer(Modifier.height(32.dp))
            if (wasPermissionRequestAccepted) {
                Text(
                    text = stringResource(R.string.health_connect__activation),
                    color = textColorGreen,
                    style = fontBody,
                    textAlign = TextAlign.Justify
                )
            } else {
                Text(
                    text = stringResource(R.string.health_connect__enabled_message),
                    color = textColorGreen,
                    style = fontBody,
                    textAlign = TextAlign.Justify
                )
            }
        }
    }
}

@Composable
internal fun HealthConnectIntegrationDialog(
    viewModel: HealthConnectModel,
) {
    // The permission result is handled in this scope. If the dialog leaves composition before the
    // check finishes, the work is cancelled and neither flag is written.
    val coroutineScope = rememberCoroutineScope()
    // Delegating with by reads the State during composition. A new value set by updateAvailability
    // therefore recomposes the dialog and the screen below it.
    val availability by viewModel.healthConnect.availability
    val context = LocalContext.current

    // The integration flag lives in the model and in the preference prefHealthConnectActive.
    val setIntegrationActive: (Boolean) -> Unit = { active ->
        viewModel.healthConnectActive.value = active
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putBoolean("prefHealthConnectActive", active).apply()
    }

    // The launcher has to be created during composition and is launched only from the connect
    // button's callback. The result lambda ignores the returned permission set and asks
    // viewModel.hasPermissions() instead.
    val healthPermissionsLauncher =
        rememberLauncherForActivityResult(contract = HealthPermissionsRequestContract("com.google.android.apps.healthdata")) {
            coroutineScope.launch {
                if (viewModel.hasPermissions()) {
                    // The request is marked accepted (permissionsGranted) before the integration is
                    // activated. On failure it is marked declined, deactivated, and availability
                    // is checked again.
                    viewModel.permissionsGranted.value = true
                    setIntegrationActive(true)
                } else {
                    viewModel.permissionsGranted.value = false
                    setIntegrationActive(false)
                    // Only the declined path refreshes availability, so a provider that has
                    // disappeared is reflected without waiting for the next resume.
                    viewModel.healthConnect.updateAvailability()
                }
            }
        }

    // Dismissing leaves permissionsGranted, healthConnectActive and the stored preference
    // unchanged. Reopening the dialog later shows the same state.
    Dialog(onDismissRequest = {
        viewModel.permissionRequested.value = false
    }) {
        // The Box lets the close button overlay the screen through align instead of taking space
        // in the Column layout.
        Box {
        // The screen's hasPermissions is the model's healthConnectActive flag, not the granted
        // permission set.
        HealthConnectIntegrationScreen(
            healthConnectAvailability = availability,
            onResumeAvailabilityCheck = {
                viewModel.healthConnect.updateAvailability()
            },
            hasPermissions = viewModel.healthConnectActive.value,
            wasPermissionRequestAccepted = viewModel.permissionsGranted.value,
            setIntegrationActive = setIntegrationActive,
            onRequestPermissions = {
                healthPermissionsLauncher.launch(viewModel.permissions)
            }
        )

        // The close button sits on top of the screen, at its bottom end.
        EventListTextButton(
            modifier = Modifier.align(Alignment.BottomEnd).padding(end = 12.dp),
            text = stringResource(R.string.close),
            onClick = { viewModel.permissionRequested.value = false }
        )
        }
    }
}
