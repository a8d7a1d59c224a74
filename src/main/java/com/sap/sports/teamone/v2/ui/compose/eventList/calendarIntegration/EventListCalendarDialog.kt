/*
 * Shows the event list's dialog for an inactive calendar integration. EventListCalendarDialog
 * checks dialogIsOpen and wraps the content in a full-width platform Dialog.
 * EventListCalendarDialogContent places the info block and the close button in a ConstraintLayout,
 * and EventListCalendarInfo draws the icon, the message and the action button. The caller owns the
 * open state: the same onDismiss runs for back press, outside taps and the close button, so it
 * must set dialogIsOpen to false or the dialog stays open. The error bitmap lives in a top-level
 * lazy value, so it is rendered once per process rather than on each recomposition.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.calendarIntegration

import com.sap.sports.teamone.R
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.constraintlayout.compose.ConstraintLayout
import com.google.accompanist.appcompattheme.AppCompatTheme
import com.sap.sports.teamone.v2.ui.compose.eventList.EventListTextButton
import app.util2.IconFactory
import app.sync.SyncManagerBase
import app.util.BitmapUtils
import java.util.Locale

/**
 * The error icon of the calendar dialog, tinted with color R.color.error; built on first use.
 */
val errorBitmap: ImageBitmap by lazy {
    // The !! throws on first access if renderIconBitmap returns null. Kotlin's lazy does not store
    // a failed initializer, so each later access tries again. SyncManagerBase.appContext is read
    // at that first access, not when the file loads.
    IconFactory.renderIconBitmap(
        BitmapUtils.getCachedColor(SyncManagerBase.appContext, R.color.error), "icon-error"
    )!!.asImageBitmap()
}

/**
 * Dialog telling that the calendar integration is not active, with an action opening the calendar
 * set-up and a close button. Nothing is shown while dialogIsOpen is false.
 */
@Composable
fun EventListCalendarDialog(
    dialogIsOpen: Boolean,
    openCalendarApp: () -> Unit,
    onDismiss: () -> Unit = {}
) {
    // Returning before Dialog removes the window from composition, which is how the dialog closes.
    if (!dialogIsOpen) return
    // usePlatformDefaultWidth = false drops the platform's dialog width, so the Surface's
    // fillMaxWidth minus its 16dp padding sets the width.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(dismissOnBackPress = true, dismissOnClickOutside = true, usePlatformDefaultWidth = false)
    ) {
        // AppCompatTheme maps the app's XML theme into MaterialTheme, so MaterialTheme.typography
        // in EventListCalendarInfo matches the theme of the view-based screens.
        AppCompatTheme {
            EventListCalendarDialogContent(onDismiss, errorBitmap, openCalendarApp)
        }
    }
}

/**
 * The icon arrives as a parameter. openCalendar becomes EventListCalendarInfo's onSync, and
 * onDismiss becomes the close button's click.
 */
@Composable
fun EventListCalendarDialogContent(
    onDismiss: () -> Unit,
    errorBitmap: ImageBitmap,
    openCalendar: () -> Unit,
    modifier: Modifier = Modifier
) {
    Surface(
        modifier = modifier.fillMaxWidth().padding(16.dp),
        shape = RoundedCornerShape(12),
        elevation = 16.dp
    ) {
        ConstraintLayout {
            // The info block is pinned to the top start and the close button to the bottom end,
            // and neither is linked to the other. The info block's 24dp bottom padding is what
            // keeps room for the button below the text.
            val (button, row) = createRefs()
            EventListCalendarInfo(
                errorBitmap,
                openCalendar,
                Modifier.padding(bottom = 24.dp).constrainAs(row) {
                    top.linkTo(parent.top, 12.dp)
                    start.linkTo(parent.start)
                }
            )
            EventListTextButton(
                modifier = Modifier.constrainAs(button) {
                    bottom.linkTo(parent.bottom)
                    end.linkTo(parent.end)
                },
                text = stringResource(R.string.calendar_dialog_close),
                color = colorResource(R.color.accent),
                onClick = onDismiss
            )
        }
    }
}

/**
 * The error icon and message of the calendar dialog, with a text button below running onSync.
 */
@Composable
fun EventListCalendarInfo(
    errorIndicator: ImageBitmap,
    onSync: () -> Unit = {},
    modifier: Modifier = Modifier
) {
    // This padding comes after the caller's modifier, so the caller's constraints and 24dp bottom
    // padding wrap the 12dp horizontal and 20dp top padding set here.
    Column(
        modifier = modifier.padding(horizontal = 12.dp).padding(top = 20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A null content description leaves the icon out of accessibility; the title text
            // beside it carries the message.
            Image(errorIndicator, null, Modifier.size(32.dp))
            Text(
                stringResource(R.string.calendar_info_title),
                color = colorResource(R.color.text_primary),
                style = MaterialTheme.typography.body2
            )
        }
        // uppercase follows the device's default locale.
        EventListTextButton(
            modifier = Modifier.padding(start = 42.dp).align(Alignment.Start),
            contentPadding = PaddingValues(0.dp),
            text = stringResource(R.string.calendar_info_button).uppercase(Locale.getDefault()),
            color = colorResource(R.color.accent),
            onClick = onSync
        )
    }
}
