/*
 * Draws one menu row with a bold title and a leading icon loaded from the path
 * "drawable/<symbolName>.xml"; clicking the row calls openIntent. The title also serves as the
 * icon's content description and is appended to the row's test id, so each action gets its own id.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.createItem

import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

@Composable
fun CreateItemMenuItem(
    modifier: Modifier = Modifier,
    actionTitle: String,
    symbolName: String,
    openIntent: () -> Unit,
) {
    DropdownMenuItem(
        text = {
            Text(
                text = actionTitle,
                fontWeight = FontWeight.Bold
            )
        },
        modifier = modifier.testId("Create FAB Action $actionTitle"),
        onClick = { openIntent() },
        leadingIcon = {
            Icon(
                painter = painterResource("drawable/$symbolName.xml"),
                contentDescription = actionTitle
            )
        }
    )
}
