/*
 * Draws one clickable context-menu row: an icon and then a label, both looked up from resource
 * ids, with a tap anywhere on the row calling onClick.
 */
package com.sap.sports.teamone.v2.ui.compose.contextmenu

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

@Composable
fun ContextMenuItem(
    drawableId: Int,
    textId: Int,
    onClick: () -> Unit
) {
    // clickable is applied before padding, so the 16dp end padding is also part of the tap area.
    Row(modifier = Modifier
        .clickable { onClick() }
        .padding(0.dp, 0.dp, 16.dp, 0.dp),
        verticalAlignment = Alignment.CenterVertically) {
        // The label string is reused as the icon's contentDescription, which accessibility
        // services read for the icon.
        Image(painter = painterResource(id = drawableId),
            contentDescription = stringResource(id = textId),
            modifier = Modifier
                .padding(16.dp, 0.dp)
                .size(26.dp))
        // 16dp top and bottom padding on the text sets the row height, and the icon is centred
        // within it.
        Text(text = stringResource(id = textId),
            modifier = Modifier.padding(0.dp, 16.dp, 16.dp, 16.dp))
    }
}
