/*
 * Draws the today header as one horizontal row holding an icon and the header text. Both the icon
 * tint and the text use the same `textColor`, so a single colour argument styles the whole header.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.items

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.sap.sports.teamone.R

@Composable
internal fun HeaderTodayContent(textColor: Color, headerText : String) {
    // 8 dp of horizontal padding and an 8 dp gap between icon and text; both children are centred
    // vertically.
    Row(
        modifier = Modifier.padding(horizontal = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A null `contentDescription` leaves the icon unannounced by accessibility services. The
        // tint makes its colour follow `textColor`.
        Image( painter = painterResource(id = R.drawable.ic_under_border1), contentDescription = null, colorFilter = ColorFilter.tint(textColor))

        // Takes its size and weight from the theme's `subtitle2` style, while its colour comes
        // from `textColor`.
        Text(
            color = textColor,
            text = headerText,
            style = MaterialTheme.typography.subtitle2
        )
    }
}
