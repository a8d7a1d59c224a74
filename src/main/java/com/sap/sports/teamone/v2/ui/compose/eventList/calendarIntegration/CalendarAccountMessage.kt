/*
 * Fills the screen with a message shown while calendar sync is off: a header, a description, an
 * image and a line naming the account and user. Everything sits in one LazyColumn item, so it
 * scrolls as a single block inside 20dp side padding. The header uses the accent colour and the
 * body texts use text_primary.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.calendarIntegration

import com.sap.sports.teamone.R
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * Shown when calendar sync is off: a header, a description, the calendar image and a line naming
 * the account and the user (EventListNoSync in the decompiled form).
 */
@Composable
fun CalendarAccountMessage(accountName: String, userName: String) {
    // Both colours are read once, before the layout, and shared by the texts below.
    val headerTextColor = colorResource(R.color.accent)
    val textColor = colorResource(R.color.text_primary)
    // The box paints background_screen over the full screen, so the area below short content is
    // filled as well.
    Box(modifier = Modifier.fillMaxSize().background(colorResource(R.color.background_screen))) {
        LazyColumn(contentPadding = PaddingValues(horizontal = 20.dp)) {
            item {
                // The header is centred and semi-bold, with 36dp above and 24dp below.
                Text(
                    stringResource(R.string.calendar_no_sync_header),
                    modifier = Modifier.fillMaxWidth().padding(top = 36.dp, bottom = 24.dp),
                    color = headerTextColor,
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.h5
                )
                // The description spans the full width, with 12dp before the image.
                Text(
                    stringResource(R.string.calendar_no_sync_description),
                    modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp),
                    color = textColor,
                    style = MaterialTheme.typography.body1
                )
                // The image is centred across the full width, and its content description is
                // empty.
                Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                    Image(painterResource(R.drawable.calendar_no_sync), "")
                }
                // Account and user names fill the string's placeholders in that order.
                Text(
                    stringResource(R.string.calendar_no_sync_account, accountName, userName),
                    modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp),
                    color = textColor,
                    style = MaterialTheme.typography.body1
                )
            }
        }
    }
}
