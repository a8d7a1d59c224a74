/*
 * Shows the accounts in a lazy list with one AccountItem row each, plus an optional entry for
 * adding an account. AccountListScreen turns each AccountRecord into plain values and callbacks.
 * It loads the tenant logo into a per-row state that falls back to a shared placeholder bitmap.
 * AccountItem draws the row and maps a tap to switching and a long press to opening the details.
 * AccountBadge overlays the badge count on the logo.
 */
package com.sap.sports.teamone.v2.ui.compose.account

import android.content.Intent
import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.referentialEqualityPolicy
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import app.account.AccountRecord
import app.feed.CollectionUtils
import app.feed.ImageLoader
import app.util.BitmapUtils
import com.sap.sports.teamone.R
import com.sap.sports.teamone.v2.application.AccountDetailsActivity

/**
 * The accounts of the app, one row each; the preselected account carries the check mark. A tap
 * on a row switches to its account; only when switchEnabled does a last entry add a new account
 * (onSwitch with null).
 */
@Composable
fun AccountListScreen(
    selectedAccount: AccountRecord?,
    accountList: MutableState<List<AccountRecord>>,
    offline: Boolean,
    switchEnabled: Boolean,
    onSwitch: (AccountRecord?) -> Unit
) {
    val context = LocalContext.current
    // remember without keys builds the placeholder bitmap once, then reuses it for every row and
    // recomposition.
    val placeholder = remember {
        BitmapUtils.drawableToBitmap(ContextCompat.getDrawable(context, R.drawable.feed_placeholder_bs)!!)
    }
    LazyColumn(modifier = Modifier.fillMaxWidth()) {
        // Reading accountList.value here redraws the list whenever the state receives a new list.
        items(accountList.value) { account ->
            val logoState = remember(account) { mutableStateOf<Bitmap?>(null, referentialEqualityPolicy()) }
            // Without a tenant picture id no load is started, and the row keeps the placeholder.
            if (account.tenantPictureId != null) {
                ImageLoader.loadComposeImage(account, account.tenantPictureId, logoState)
            }
            // Missing names become empty strings, and the logo is the loaded bitmap or the
            // placeholder while that is null. A row is checked when its accountId equals the
            // selected account's. It shows offline when the whole list is offline or this
            // account's network failed. Details open AccountDetailsActivity with accountId set to
            // the selected account, or to this row's account when none is selected, and target set
            // to this row. For example, with A selected, row B gives accountId A and target B.
            AccountItem(
                accountName = account.tenantName ?: "",
                personName = account.personName ?: "",
                userName = account.username ?: "",
                serverName = account.serverUrl ?: "",
                badgeCounter = CollectionUtils.totalBadgeCount(account),
                accountLogo = (logoState.value ?: placeholder).asImageBitmap(),
                checked = account.accountId == selectedAccount?.accountId,
                offline = offline || account.networkFailed,
                attention = account.isLocked(),
                displayDotMenu = true,
                onClick = { onSwitch(account) },
                onDetailsClick = {
                    context.startActivity(
                        Intent(context, AccountDetailsActivity::class.java)
                            .putExtra("accountId", selectedAccount?.accountId ?: account.accountId)
                            .putExtra("target", account.accountId)
                    )
                }
            )
        }
        if (switchEnabled) {
            item {
                // The 16dp horizontal padding matches the side inset of the account rows.
                TextButton(onClick = { onSwitch(null) }, modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
                    Text(stringResource(R.string.title_account_new))
                }
            }
        }
    }
}

/**
 * One account row: the logo with badge and status icons, four text lines, a check mark or a
 * spacer, and an optional details button. Tap runs onClick, long press onDetailsClick.
 */
@Composable
fun AccountItem(
    accountName: String,
    personName: String,
    userName: String,
    serverName: String,
    badgeCounter: Int,
    accountLogo: ImageBitmap,
    checked: Boolean,
    offline: Boolean,
    attention: Boolean,
    displayDotMenu: Boolean,
    onClick: () -> Unit,
    onDetailsClick: () -> Unit
) {
    // Tap detection is applied before the padding, so the padded margin of the row also responds.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .pointerInput(onClick, onDetailsClick) {
                // pointerInput is keyed on both callbacks, so the detector restarts with new ones
                // instead of calling old ones. The empty onDoubleTap turns a double tap into no
                // action instead of two taps. In exchange, a single tap waits out the double-tap
                // timeout before onClick runs.
                detectTapGestures(onTap = { onClick() }, onLongPress = { onDetailsClick() }, onDoubleTap = { })
            }
            .padding(vertical = 4.dp, horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // This box stacks the logo, the badge and the status icons. With the 5dp padding, the logo
        // takes up 50dp.
        Box {
            Box(modifier = Modifier.padding(5.dp)) {
                Image(accountLogo, "", modifier = Modifier.size(40.dp).clip(CircleShape))
            }
            // Drawn after the logo, the badge lies on top of it.
            AccountBadge(badgeCounter)
            if (offline) {
                // The offline icon marks the bottom-left corner and the attention icon the
                // bottom-right.
                Image(painterResource(R.drawable.ic_offline), "", modifier = Modifier.size(20.dp).align(Alignment.BottomStart))
            }
            if (attention) {
                Image(painterResource(R.drawable.ic_attention), "", modifier = Modifier.size(18.dp).align(Alignment.BottomEnd))
            }
        }
        // Weight 1 gives the texts all the width left after the logo, the check mark and the menu
        // button.
        Column(modifier = Modifier.weight(1f).padding(10.dp)) {
            // The account and person names use body1, while the server and user names follow in
            // body2 at 60% alpha.
            Text(accountName, style = MaterialTheme.typography.body1, maxLines = 2)
            Text(personName, style = MaterialTheme.typography.body1, maxLines = 2)
            Text(serverName, style = MaterialTheme.typography.body2, color = MaterialTheme.colors.onSurface.copy(alpha = 0.6f), maxLines = 2)
            Text(userName, style = MaterialTheme.typography.body2, color = MaterialTheme.colors.onSurface.copy(alpha = 0.6f), maxLines = 2)
        }
        if (checked) {
            Box(
                modifier = Modifier.size(28.dp).clip(CircleShape).background(colorResource(R.color.fab_content)),
                contentAlignment = Alignment.Center
            ) {
                Icon(painterResource(R.drawable.ic_check), "", tint = colorResource(R.color.fab_background))
            }
        } else {
            // An empty 28dp spacer keeps unchecked rows as wide as checked ones, so the texts line
            // up.
            Spacer(modifier = Modifier.size(28.dp))
        }
        if (displayDotMenu) {
            // The menu button runs the same callback as a long press.
            IconButton(onClick = onDetailsClick, modifier = Modifier.size(24.dp)) {
                Icon(Icons.Filled.MoreVert, "")
            }
        }
    }
}

/**
 * The badge counter at the top right of the account logo; nothing is shown for 0.
 */
@Composable
fun AccountBadge(badgeCounter: Int) {
    // Zero and negative counts draw nothing.
    if (badgeCounter > 0) {
        // The 30dp start padding pushes the badge towards the right of the 50dp logo box. Clip and
        // background come before the 4dp padding, so the coloured shape includes that padding.
        Box(modifier = Modifier.padding(start = 30.dp).clip(CircleShape).background(colorResource(R.color.fab_content)).padding(horizontal = 4.dp)) {
            // The badge uses the same colour pair as the check mark: fab_content behind,
            // fab_background in front.
            Text(badgeCounter.toString(), style = MaterialTheme.typography.caption, color = colorResource(R.color.fab_background))
        }
    }
}
