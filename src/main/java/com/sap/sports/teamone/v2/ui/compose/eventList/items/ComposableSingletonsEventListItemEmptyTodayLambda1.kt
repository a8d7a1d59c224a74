/*
 * Renders the empty-state message for today's event list: one line of secondary-colored text,
 * centered across the full width. An object with a composable invoke lets callers write
 * ComposableSingletonsEventListItemEmptyTodayLambda1() as if it were a composable lambda. It has
 * no fields, so each call draws the same content.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.items

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow

import com.sap.sports.teamone.R

internal object ComposableSingletonsEventListItemEmptyTodayLambda1 {
    @Composable
    operator fun invoke() {
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.Center
        ) {
            // With maxLines = 1 and ellipsis overflow, a long translated string is cut at the end
            // instead of wrapping.
            Text(
                text = stringResource(id = R.string.event_list_empty_today),
                color = colorResource(id = R.color.text_secondary),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.body2
            )
        }
    }
}
