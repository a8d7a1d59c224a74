/*
 * Builds the Compose pieces of an event list card: a card surface that is clickable only when
 * given a handler, a full-width row for its content, a time badge, and the block of event name and
 * detail lines. EventListDetails stacks the name, optional info and location lines, and the first
 * meta line with a count of the rest. Each line is drawn by EventDetailRow or inline, and
 * NavigationIcon decides whether a muted arrow follows it. NavigationIcon draws only when both of
 * its flags are true, so callers pass showLeadingArrow as the on switch and compute the second
 * flag so that, with arrows on, the arrow lands on the last detail line present.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.items.parts

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.contentColorFor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.sap.sports.teamone.R

/**
 * Lays out one detail text with an optional arrow 12dp to its right. The text is cut with an
 * ellipsis at one line, and NavigationIcon shows the arrow only when both flags are true.
 */
@Composable
internal fun EventDetailRow(
    text: String,
    textColor: Color,
    showLeadingArrow: Boolean,
    showTrailingArrow: Boolean,
    textStyle: TextStyle = MaterialTheme.typography.caption
) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text(
            text = text,
            color = textColor,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = textStyle
        )
        // The 2dp bottom padding inside the 16dp size leaves the icon a 16 by 14 dp area, which
        // lifts it slightly against the vertically centred text.
        NavigationIcon(
            showLeadingArrow = showLeadingArrow,
            showTrailingArrow = showTrailingArrow,
            modifier = Modifier.size(16.dp).padding(bottom = 2.dp),
        )
    }
}

/**
 * Only the last line present gets a trailing flag of true. For example, with showLeadingArrow
 * true, an info line, a location line and no meta lines, the info row gets false and the location
 * row gets true, so only the location row shows an arrow. trailingContent is used as a click
 * handler, not as composable content.
 */
@Composable
internal fun EventListDetails(
    modifier: Modifier = Modifier,
    infoText: String? = null,
    eventName: String,
    locationText: String? = null,
    metaLines: List<String> = emptyList(),
    showLeadingArrow: Boolean = false,
    trailingContent: (() -> Unit)? = null,
    showTrailingArrow: Boolean = false,
) {
    // These colours are resolved once here and shared by every line below.
    val primaryColor = colorResource(R.color.text_primary)
    val secondaryColor = colorResource(R.color.text_muted)

    Column(
        modifier = modifier.padding(vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // weight(1f) gives the name all the width left after the optional trailing button, so
            // a long name wraps or is cut instead of pushing the button out of view.
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    text = eventName,
                    color = primaryColor,
                    fontWeight = FontWeight.SemiBold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                    style = MaterialTheme.typography.subtitle2
                )

                // The arrow sits next to the name only when no other detail line follows
                val hasOnlyEventName = infoText == null && locationText == null && metaLines.isEmpty()
                NavigationIcon(
                    showLeadingArrow = showLeadingArrow,
                    showTrailingArrow = hasOnlyEventName,
                    modifier = Modifier.size(14.dp)
                )
            }

            // The button's arrow passes a fixed true as its first flag, so it appears only when
            // showTrailingArrow is true.
            if (trailingContent != null) {
                Box(
                    modifier = Modifier.padding(end = 12.dp)
                ) {
                    IconButton(
                        onClick = trailingContent,
                        modifier = Modifier.size(24.dp)
                    ) {
                        NavigationIcon(
                            showLeadingArrow = true,
                            showTrailingArrow = showTrailingArrow
                        )
                    }
                }
            }
        }

        // The info line is last only when neither a location line nor a meta line follows it.
        if (infoText != null) {
            EventDetailRow(
                text = infoText,
                textColor = primaryColor,
                showLeadingArrow = showLeadingArrow,
                showTrailingArrow = locationText == null && metaLines.isEmpty()
            )
        }

        // The location line is last when there are no meta lines.
        if (locationText != null) {

            EventDetailRow(
                text = locationText,
                textColor = primaryColor,
                showLeadingArrow = showLeadingArrow,
                showTrailingArrow = metaLines.isEmpty()
            )
        }

        // Only the first meta line is shown as text, and the others are summarised as a count.
        if (metaLines.isNotEmpty()) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // weight(1f, fill = false) lets the text shrink to the remaining width without
                // stretching, so a long line is cut with an ellipsis while the counter and arrow
                // stay visible.
                Text(
                    text = metaLines[0],
                    style = MaterialTheme.typography.caption,
                    color = secondaryColor,
                    modifier = Modifier.padding(top = 2.dp).weight(1f, fill = false),
                    textAlign = TextAlign.Start,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )

                // With three meta lines, 2 is passed to text_date_more, and a single line shows no
                // counter. The 2dp spacer matches the first text's 2dp top padding so both texts
                // align in the fixed 26dp column.
                if (metaLines.size > 1) {
                    Column(
                        modifier = Modifier.width(26.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Spacer(modifier = Modifier.height(2.dp))
                        Text(
                            text = stringResource(R.string.text_date_more, metaLines.size - 1),
                            color = secondaryColor,
                            style = MaterialTheme.typography.caption,
                            modifier = Modifier.padding(horizontal = 4.dp),
                            textAlign = TextAlign.Center,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                    }
                }
                // When it is present, the meta row is always the last line, so this arrow checks
                // showLeadingArrow alone instead of going through NavigationIcon.
                if (showLeadingArrow){
                    Icon(
                        modifier = Modifier.size(14.dp),
                        contentDescription = "",
                        painter = painterResource(R.drawable.ic_navigation_arrow),
                        tint = secondaryColor,
                    )
                }
            }
        }
    }
}

/**
 * Full-width content row for a card. IntrinsicSize.Min makes the row as tall as its tallest
 * child's minimum intrinsic height, so children that fill the maximum height, such as a badge, get
 * a bounded height.
 */
@Composable
internal fun EventListItemRow(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Min)
            .padding(end = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        content()
    }
}

/**
 * Picks between the two Card overloads: the non-clickable one when onClick is null, otherwise the
 * clickable one with onClick passed through.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
internal fun EventListItemSurface(
    modifier: Modifier = Modifier,
    elevation: Dp = 2.dp,
    onClick: (() -> Unit)? = null,
    cornerRadius: Dp = 12.dp,
    content: @Composable () -> Unit
) {
    val shape = RoundedCornerShape(cornerRadius)
    if (onClick == null) {
        // Because defaultMinSize comes before padding, the 60dp minimum includes the 2dp padding
        // on each side, and the padding sits outside the card's drawn shape.
        Card(
            modifier = modifier.defaultMinSize(minHeight = 60.dp).padding(2.dp),
            shape = shape,
            backgroundColor = colorResource(R.color.event_card_background),
            elevation = elevation,
        ) {
            content()
        }
    } else {
        val backgroundColor = colorResource(R.color.event_card_background)
        // Only this branch sets contentColor, derived from the same background colour through
        // contentColorFor.
        Card(
            onClick = onClick,
            modifier = modifier.defaultMinSize(minHeight = 60.dp).padding(2.dp),
            enabled = true,
            shape = shape,
            backgroundColor = backgroundColor,
            contentColor = contentColorFor(backgroundColor),
            border = null,
            elevation = elevation
        ) {
            content()
        }
    }
}

/**
 * Draws a badge that stacks up to four caption lines. The start and end times come as string
 * resource ids and are resolved with stringResource.
 */
@Composable
internal fun EventListTimeBadge(
    modifier: Modifier = Modifier,
    title: String? = null,
    startTimeTextId: Int? = null,
    endTimeTextId: Int? = null,
    subtitle: String? = null
) {
    // When all four inputs are null, nothing is emitted, not even the surface.
    if (title == null && subtitle == null && startTimeTextId == null && endTimeTextId == null) return
    val textColor = colorResource(R.color.fab_background)
    // Only the top-start and bottom-start corners are rounded.
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(topStart = 12.dp, bottomStart = 12.dp),
        color = colorResource(R.color.badge_surface)
    ) {
        Column(
            modifier = Modifier.padding(6.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Lines are drawn in the order title, subtitle, start time and end time, which differs
            // from the parameter order.
            if (title != null) {
                Text(
                    text = title,
                    color = textColor,
                    style = MaterialTheme.typography.caption,
                    modifier = Modifier.padding(horizontal = 2.dp)
                )
            }
            if (subtitle != null) {
                Text(
                    text = subtitle,
                    color = textColor,
                    style = MaterialTheme.typography.caption,
                    modifier = Modifier.padding(horizontal = 2.dp)
                )
            }
            if (startTimeTextId != null) {
                Text(
                    text = stringResource(startTimeTextId),
                    color = textColor,
                    style = MaterialTheme.typography.caption,
                    modifier = Modifier.padding(horizontal = 2.dp)
                )
            }
            if (endTimeTextId != null) {
                Text(
                    text = stringResource(endTimeTextId),
                    color = textColor,
                    style = MaterialTheme.typography.caption,
                    modifier = Modifier.padding(horizontal = 2.dp)
                )
            }
        }
    }
}

/**
 * Draws the muted arrow only when both flags are true and otherwise emits nothing. Its content
 * description is empty.
 */
@Composable
internal fun NavigationIcon(
    showLeadingArrow: Boolean,
    showTrailingArrow: Boolean,
    modifier: Modifier = Modifier
) {
    if (showLeadingArrow && showTrailingArrow) {
        Icon(
            modifier = modifier,
            contentDescription = "",
            painter = painterResource(R.drawable.ic_navigation_arrow),
            tint = colorResource(R.color.text_muted)
        )
    }
}
