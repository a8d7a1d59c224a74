/*
 * Draws a vertical time badge as a stack of up to three parts, top to bottom: a colored bar, a
 * time label split onto separate lines at each space, and a tinted icon. Each part appears only
 * when its nullable argument is non-null. If all three arguments are null, the result is an empty
 * box held at its minimum size.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.items.parts

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * The box sizes itself to the intrinsic minimum height and width of its content, but never smaller
 * than 70 dp wide by 60 dp high. TopCenter keeps the column centered horizontally at the top.
 */
@Composable
internal fun EventListTimeBadgeBody(
    @ColorRes
    badgeColorResource: Int?,
    timeString: String?,
    textColor: Color,
    @DrawableRes
    drawableResourceId: Int?
) =
    Box(
        modifier = Modifier
            .height(IntrinsicSize.Min)
            .width(IntrinsicSize.Min)
            .defaultMinSize(minWidth = 70.dp, minHeight = 60.dp),
        contentAlignment = Alignment.TopCenter,
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
        ) {
            // Badge color indicator (top bar)
            badgeColorResource?.let { colorResId ->
                val badgeColor = colorResource(id = colorResId)
                // The bar is an 8 dp strip across the column's full width, colored from the given
                // resource id.
                Divider(
                    modifier = Modifier
                        .height(8.dp)
                        .fillMaxWidth(),
                    color = badgeColor
                )
            }
            // Time text
            val formattedTimeString = timeString?.replace(" ", "\n")
            // Every space becomes a line break, so "10:00 AM" is shown as "10:00" above "AM". Text
            // that would need more than three lines is cut off with an ellipsis.
            if (formattedTimeString != null) Text(
                text = formattedTimeString,
                color = textColor,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 3,
                modifier = Modifier
                    .wrapContentWidth()
                    .padding(vertical = 4.dp),
                style = MaterialTheme.typography.caption
            )
            // Icon
            drawableResourceId?.let {
                // The icon is tinted with textColor so that it matches the label, sized at 28 dp,
                // and given an empty contentDescription.
                Icon(
                    painter = painterResource(it),
                    contentDescription = "",
                    tint = textColor,
                    modifier = Modifier
                        .fillMaxWidth(1f)
                        .size(28.dp),
                )
            }
        }
    }
