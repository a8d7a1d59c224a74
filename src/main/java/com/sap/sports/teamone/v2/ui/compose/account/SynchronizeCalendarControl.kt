/*
 * Draws a labelled on/off switch on a rounded, raised card. The switch only mirrors active. A
 * toggle calls onClick without passing the new value, so the switch moves only when the caller
 * recomposes it with a changed active.
 */
package com.sap.sports.teamone.v2.ui.compose.account

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.sap.sports.teamone.R

/**
 * Card with the calendar sync label and a switch showing active; toggling the switch runs onClick.
 */
@Composable
fun SynchronizeCalendarControl(active: Boolean, onClick: () -> Unit) {
    // The label colour is read once from text_primary.
    val textColor = colorResource(R.color.text_primary)
    // The 12dp corners, the groupedBackground colour and the 2dp elevation set the card apart from
    // the screen behind it.
    Surface(
        shape = RoundedCornerShape(12.dp),
        color = colorResource(R.color.groupedBackground),
        elevation = 2.dp
    ) {
        // SpaceBetween pushes the switch to the end, and the row centres label and switch
        // vertically.
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Weight 1 lets the label fill the space left after the switch is measured.
            Text(
                stringResource(R.string.calendar_sync_label),
                modifier = Modifier.weight(1f).padding(end = 10.dp),
                color = textColor,
                textAlign = TextAlign.Start,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 1,
                style = MaterialTheme.typography.body1
            )
            // Only the checked thumb is recoloured with switch_thumb; all other switch colours
            // keep the defaults.
            Switch(
                checked = active,
                onCheckedChange = { onClick() },
                colors = SwitchDefaults.colors(checkedThumbColor = colorResource(R.color.switch_thumb))
            )
        }
    }
}
