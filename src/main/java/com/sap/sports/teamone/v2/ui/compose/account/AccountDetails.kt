/*
 * Lays out the account details screen in a scrolling column, together with the detail line and
 * logo card it builds on. accountDetails only draws what it is given and hands every tap back
 * through its callbacks. Optional parts appear or vanish depending on which arguments are null.
 * LogoCard derives the size of its stacked layers from the height and corner numbers passed in.
 */
package com.sap.sports.teamone.v2.ui.compose.account

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Card
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.sap.sports.teamone.R

/**
 * The account details screen: a logo card with the tenant, the detail lines, the calendar
 * switch (only when calendarSync is not null) and the actions. The actions that need the server
 * are disabled while isOffline; onProfileChange and onChangePassword are offered only when set.
 */
@Composable
fun accountDetails(
    accountName: String,
    personName: String,
    userName: String,
    userEmail: String?,
    serverName: String,
    accountLogo: ImageBitmap?,
    isOffline: Boolean,
    attention: Boolean,
    calenderSync: Boolean?,
    onProfileChange: (() -> Unit)?,
    onToWelcome: () -> Unit,
    clearAppData: () -> Unit,
    deleteAccount: () -> Unit,
    onChangePassword: (() -> Unit)?,
    onAccountSwitch: () -> Unit,
    calendarSyncEnabled: () -> Unit
) {
    // Scrolling is applied before padding, so the 12dp inset lies inside the scrolled content and
    // moves with it.
    Column(modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(12.dp)) {
        if (accountLogo != null) {
            // With 80, 60 and 20, the card has an 80dp text area under a 60dp logo with 20dp
            // corners, and its chevron runs onToWelcome. Without a logo the whole card is left
            // out.
            LogoCard(accountName, accountLogo, 80f, 60f, 20f, onToWelcome)
        }
        // The details card keeps 8dp above and below, separating it from the logo card and the
        // controls.
        Card(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
            Column(modifier = Modifier.padding(horizontal = 12.dp)) {
                // The person and user name lines are always shown, each followed by a divider.
                accountDetailLine(stringResource(R.string.account_person_label), personName)
                Divider(thickness = 1.dp)
                accountDetailLine(stringResource(R.string.account_user_name_label), userName)
                Divider(thickness = 1.dp)
                // No e-mail means neither its line nor its divider is shown.
                if (userEmail != null) {
                    accountDetailLine(stringResource(R.string.account_email_label), userEmail)
                    Divider(thickness = 1.dp)
                }
                // The server line comes last and has no divider after it.
                accountDetailLine(stringResource(R.string.account_server_label), serverName)
            }
        }
        if (calenderSync != null) {
            // The switch shows calenderSync's value, and every toggle is handed to
            // calendarSyncEnabled.
            SynchronizeCalendarControl(calenderSync, calendarSyncEnabled)
        }
        if (attention) {
            // The attention icon has an empty content description and takes 8dp of vertical
            // spacing.
            Image(painterResource(R.drawable.ic_attention), "", modifier = Modifier.padding(vertical = 8.dp).size(18.dp))
        }
        if (onProfileChange != null) {
            // Profile editing, the password change and the account switch are all disabled while
            // isOffline.
            TextButton(onClick = onProfileChange, enabled = !isOffline) { Text(stringResource(R.string.account_edit_profile)) }
        }
        if (onChangePassword != null) {
            TextButton(onClick = onChangePassword, enabled = !isOffline) { Text(stringResource(R.string.account_change_password)) }
        }
        TextButton(onClick = onAccountSwitch, enabled = !isOffline) { Text(stringResource(R.string.logicLogon)) }
        // Clearing app data and deleting the account stay enabled while offline.
        TextButton(onClick = clearAppData) { Text(stringResource(R.string.account_clear_app_data)) }
        TextButton(onClick = deleteAccount) { Text(stringResource(R.string.tOne_account_title_confirm_deletion)) }
    }
}

/**
 * One line of the account details: the label above the value.
 */
@Composable
fun accountDetailLine(label: String, value: String) {
    // Each line fills the width with 8dp above and below; the label uses the caption style and the
    // value body1.
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
        Text(label, style = MaterialTheme.typography.caption)
        Text(value, style = MaterialTheme.typography.body1)
    }
}

/**
 * A card with the logo on top and the text centred below it in at most two lines, with a
 * chevron button at the end that runs chevronAction.
 */
@Composable
fun LogoCard(text: String, logo: ImageBitmap, height: Float, logoSize: Float, cornerSize: Float, chevronAction: () -> Unit) {
    // cornerSize rounds both the card and the logo, so their corners match.
    Card(shape = RoundedCornerShape(cornerSize.dp), modifier = Modifier.fillMaxWidth()) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Image(logo, "", modifier = Modifier.padding(top = 12.dp).size(logoSize.dp).clip(RoundedCornerShape(cornerSize.dp)))
            // This outer box, height dp tall, stacks the text box and the chevron box on top of
            // each other.
            Box(modifier = Modifier.fillMaxWidth().height(height.dp)) {
                // The text starts cornerSize - 5 dp down and gets height - cornerSize dp of room.
                // With 80 and 20, that is 15dp down and 60dp high.
                Box(modifier = Modifier.fillMaxWidth().padding(top = (cornerSize - 5).dp).height((height - cornerSize).dp)) {
                    // A 40dp inset on each side keeps the centred text clear of the 35dp chevron
                    // button at the end.
                    Text(
                        text,
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 40.dp),
                        style = MaterialTheme.typography.h6,
                        textAlign = TextAlign.Center,
                        maxLines = 2
                    )
                }
                // This box spans the full height, so the chevron sits vertically centred at the
                // end, 4dp from the edge.
                Box(modifier = Modifier.fillMaxWidth().height(height.dp).padding(end = 4.dp), contentAlignment = Alignment.CenterEnd) {
                    IconButton(onClick = chevronAction, modifier = Modifier.size(35.dp)) {
                        // The chevron's content description comes from account_welcome_page.
                        Icon(Icons.Filled.KeyboardArrowRight, stringResource(R.string.account_welcome_page))
                    }
                }
            }
        }
    }
}
