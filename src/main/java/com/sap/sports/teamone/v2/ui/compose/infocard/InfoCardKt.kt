/*
 * Builds the person and room info cards: a dialog hosts a details card whose header shows the
 * picture, name and quick-action buttons, and whose button row closes or acts on the card. Address
 * and channel lists render through a collapsible sub-card that shows only the first entry until
 * its header is tapped, with one clickable line per entry and dividers between lines. When there
 * is more than one entry, the phone and mail quick buttons instead open a dropdown built from the
 * same lines. Single facts such as birth year, birthday, nickname or assistant description all go
 * through one icon-label-value row, which draws its icon as a character in an icon font. State
 * arrives from the caller as MutableState holders, so reading them here recomposes the card when
 * the caller changes a value, while expansion and confirmation flags are remembered locally.
 */
package com.sap.sports.teamone.v2.ui.compose.infocard

import android.content.res.Configuration
import android.text.format.DateFormat
import android.text.format.DateUtils
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.AlertDialog
import androidx.compose.material.Button
import androidx.compose.material.ButtonColors
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Card
import androidx.compose.material.Divider
import androidx.compose.material.DropdownMenu
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.sap.sports.teamone.R
import com.sap.sports.teamone.v2.person.Address
import com.sap.sports.teamone.v2.person.Assignment
import com.sap.sports.teamone.v2.person.BotInfo
import com.sap.sports.teamone.v2.person.CommunicationChannel
import com.sap.sports.teamone.v2.room.Room
import com.sap.sports.teamone.v2.ui.compose.reusable.iconFontFamily
import app.util2.IconFactory
import java.text.ParsePosition
import java.text.SimpleDateFormat
import org.joda.time.DateTime
import app.person.PersonDetailsViewModel

/**
 * Draws nothing for an empty list. The sub-card is expandable only with two or more addresses, and
 * its title formats info_addresses with the count, so three addresses pass 3. backgroundColor goes
 * to ContentSubCard's first parameter, which becomes the card colour.
 */
@Composable
fun AddressCard(
    backgroundColor: Color,
    expanded: MutableState<Boolean> = remember { mutableStateOf(false) },
    addressList: SnapshotStateList<Address>,
    labelFormatter: (Address) -> String = { it.toString() },
    onLineClick: (Address) -> Unit
) {
    // remember keeps the list instance from the first composition. Because it is a
    // SnapshotStateList, adding or removing entries still recomposes this card, but a different
    // list object passed later is not the one read here.
    val addresses = remember { addressList }
    if (addresses.isEmpty()) {
        return
    }
    ContentSubCard(
        backgroundColor,
        expanded,
        LocalContext.current.getString(R.string.info_addresses, addressList.size),
        addresses.size > 1
    ) {
        // When collapsed, only take(1) is shown; when expanded, all entries are shown. The divider
        // test index < lastIndex puts a divider under every shown line but the last, so with three
        // lines, indexes 0 and 1 get one.
        val shownAddresses = if (expanded.value) addresses else addresses.take(1)
        shownAddresses.forEachIndexed { index, address ->
            AddressLine(
                address = address,
                labelFormatter = labelFormatter,
                showDivider = index < shownAddresses.lastIndex,
                onLineClick = onLineClick
            )
        }
    }
}

/**
 * One address as a tappable row with a ripple that reports the address to onLineClick: a muted
 * one-line caption above the formatted address, which may wrap to 8 lines before it ellipsizes.
 */
@Composable
fun AddressLine(
    address: Address,
    iconName: String = "icon-training-ground-location",
    @StringRes labelRes: Int = R.string.info_label_address,
    labelFormatter: (Address) -> String = { it.toString() },
    showDivider: Boolean = true,
    onLineClick: (Address) -> Unit
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = ripple(),
                onClick = { onLineClick(address) }
            )
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 4.dp, bottom = InfoCardDimens.paddingSmall)
                .padding(start = 20.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // true selects the smaller secondary glyph style.
            InfoLineStartIcon(iconName, true)
            Column(verticalArrangement = Arrangement.spacedBy(1.dp)) {
                // The caption starts as the raw label. For the default address it is replaced on
                // each composition by labelRes formatted with that label and trimmed, so the
                // default entry reads differently from the others.
                val label = remember { mutableStateOf(address.label) }
                if (address.isDefault) {
                    label.value = LocalContext.current.getString(labelRes, address.label).trim()
                }
                Text(
                    text = label.value,
                    color = colorResource(R.color.text_muted),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.caption
                )
                Text(
                    text = labelFormatter(address),
                    color = colorResource(R.color.text_primary),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 8,
                    style = MaterialTheme.typography.body2
                )
            }
        }
        // The divider is aligned to the Box's bottom edge and inset 20dp on each side, so it
        // overlays the row's bottom padding instead of adding height.
        if (showDivider) {
            Divider(
                modifier = Modifier
                    .padding(horizontal = 20.dp)
                    .align(Alignment.BottomCenter),
                color = colorResource(R.color.card_divider),
                thickness = 1.dp
            )
        }
    }
}

/**
 * Draws nothing while the year is null; otherwise the number is shown as plain text, so 1990 reads
 * "1990".
 */
@Composable
fun BirthYearInfoContent(birthYear: MutableState<Int?>) {
    birthYear.value?.let {
        GeneralInfoContent("icon-birthday", it.toString(), R.string.info_label_birth_year)
    }
}

@Composable
fun BirthdayInfoContent(birthday: MutableState<String?>) {
    if (birthday.value != null) {
        val context = LocalContext.current
        // remember has no key, so the text is computed once from the first birthday value held
        // while this stays composed. For example, "1990-05-17" parses to a Date that
        // DateFormat.getDateFormat renders in the device's date format.
        val formattedBirthday = remember {
            val date = SimpleDateFormat("yyyy-MM-dd").parse(birthday.value, ParsePosition(0))
            // the parser yields null for values that do not match the pattern
            date?.let { DateFormat.getDateFormat(context).format(it) }
        }
        // An unparseable value leaves formattedBirthday null, so no row is drawn at all.
        if (formattedBirthday != null) {
            GeneralInfoContent("icon-birthday", formattedBirthday, R.string.info_label_birthday)
        }
    }
}

/**
 * descriptionId is resolved as a string resource with the current context and shown under the
 * assistant label; null draws nothing.
 */
@Composable
fun BotInfoContent(botInfo: MutableState<BotInfo?>) {
    botInfo.value?.let {
        val description = LocalContext.current.getString(it.descriptionId)
        GeneralInfoContent("icon-digital-assistant", description, R.string.info_label_assistant)
    }
}

/**
 * Same collapse rules as AddressCard, but no colour is passed, so the sub-card keeps its default
 * card_background. Each line uses channelIconName, and titleRes is the format used for the default
 * channel's caption.
 */
@Composable
fun ChannelCard(
    expanded: MutableState<Boolean> = remember { mutableStateOf(false) },
    channelList: SnapshotStateList<CommunicationChannel>,
    channelTitle: String,
    channelIconName: String,
    @StringRes titleRes: Int,
    valueFormatter: (String?) -> String = { it.orEmpty() },
    onLineClick: (CommunicationChannel) -> Unit
) {
    // Keeps the first list instance, as in AddressCard; later edits to that SnapshotStateList
    // still recompose.
    val channels = remember { channelList }
    if (channels.isEmpty()) {
        return
    }
    ContentSubCard(
        expanded = expanded,
        title = channelTitle,
        expandable = channels.size > 1
    ) {
        val shownChannels = if (expanded.value) channels else channels.take(1)
        shownChannels.forEachIndexed { index, channel ->
            ChannelItem(
                iconName = channelIconName,
                channel = channel,
                showDivider = index < shownChannels.lastIndex,
                labelRes = titleRes,
                onLineClick = onLineClick,
                valueFormatter = valueFormatter
            )
        }
    }
}

/**
 * One channel as a tappable row reporting the channel to onLineClick. iconSize is used only as the
 * horizontal inset of the row and the divider (20dp by default); the glyph itself is sized by
 * InfoLineStartIcon.
 */
@Composable
fun ChannelItem(
    iconSize: Dp = 20.dp,
    iconName: String,
    channel: CommunicationChannel,
    showDivider: Boolean,
    @StringRes labelRes: Int,
    onLineClick: (CommunicationChannel) -> Unit,
    valueFormatter: (String?) -> String = { it.orEmpty() }
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = ripple(),
                onClick = { onLineClick(channel) }
            )
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 4.dp, bottom = InfoCardDimens.paddingSmall)
                .padding(horizontal = iconSize),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            InfoLineStartIcon(iconName, true)
            Column(verticalArrangement = Arrangement.spacedBy(1.dp)) {
                // A null label starts as an empty caption. For the default channel, the caption
                // becomes labelRes formatted with the label and trimmed, recomputed on each
                // composition.
                val label = remember { mutableStateOf(channel.label ?: "") }
                if (channel.isDefault) {
                    label.value = LocalContext.current.getString(labelRes, channel.label).trim()
                }
                Text(
                    text = label.value,
                    color = colorResource(R.color.text_muted),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.caption
                )
                // The formatter receives the nullable value, and the default turns null into "".
                // Long values wrap to two lines and then ellipsize.
                Text(
                    text = valueFormatter(channel.value),
                    color = colorResource(R.color.text_primary),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                    style = MaterialTheme.typography.body2
                )
            }
        }
        if (showDivider) {
            Divider(
                modifier = Modifier
                    .padding(horizontal = iconSize)
                    .align(Alignment.BottomCenter),
                color = colorResource(R.color.card_divider),
                thickness = 1.dp
            )
        }
    }
}

/**
 * Shows the channels as a dropdown only while expanded is true. Tapping outside calls onDismiss,
 * and tapping a line hands its channel to onItemClick. The lines are ChannelItem rows with the
 * default 20dp inset, so they match the card lines.
 */
@Composable
fun ChannelItemDropdown(
    iconName: String,
    expanded: Boolean,
    @StringRes labelRes: Int,
    items: List<CommunicationChannel>,
    onItemClick: (CommunicationChannel) -> Unit,
    onDismiss: () -> Unit,
    valueFormatter: (String?) -> String = { it.orEmpty() }
) {
    // Moves the menu 10dp down from its anchor, the Box around the quick button.
    val offset = DpOffset(0.dp, 10.dp)
    // The menu is clamped between 160dp and 290dp wide and painted with the card background
    // colour.
    DropdownMenu(
        expanded = expanded,
        onDismissRequest = onDismiss,
        modifier = Modifier
            .background(colorResource(R.color.card_background), RectangleShape)
            .widthIn(min = 160.dp, max = 290.dp),
        offset = offset
    ) {
        items.forEachIndexed { index, channel ->
            ChannelItem(
                iconName = iconName,
                channel = channel,
                showDivider = index < items.lastIndex,
                labelRes = labelRes,
                onLineClick = onItemClick,
                valueFormatter = valueFormatter
            )
        }
    }
}

/**
 * A title caption with either the last conversation's relative time or an empty-state text under
 * it.
 */
@Composable
fun ChatInfoContent(
    lastConversationTime: MutableState<DateTime?>,
    @StringRes titleRes: Int = R.string.chat_info_title,
    @StringRes emptyRes: Int = R.string.chat_info_empty
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 20.dp)
            .padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        InfoLineStartIcon("icon-iconteamone")
        Column(verticalArrangement = Arrangement.spacedBy(1.dp)) {
            Text(
                text = LocalContext.current.getString(titleRes),
                color = colorResource(R.color.text_muted),
                style = MaterialTheme.typography.caption
            )
            // let returns the Unit of the AndroidView call, which is never null, so the elvis text
            // is drawn only when no time is set. getRelativeTimeSpanString compares the millis
            // with the current time, so a time two hours back reads like "2 hours ago". The text
            // is set in update, which runs on composition and recomposition, not on a timer.
            lastConversationTime.value?.let { time ->
                AndroidView(
                    factory = { context -> TextView(context) },
                    update = { view -> view.text = DateUtils.getRelativeTimeSpanString(time.millis) }
                )
            } ?: Text(
                text = LocalContext.current.getString(emptyRes),
                color = colorResource(R.color.text_primary),
                style = MaterialTheme.typography.body2
            )
        }
    }
}

/**
 * iconSize is used as the Surface elevation, and RoomDetailsCard passes 0.dp, so the line lies
 * flat. The 12dp top padding comes before clickable, so that gap is not part of the tap target.
 * The room-specific title and empty strings replace ChatInfoContent's defaults.
 */
@Composable
fun ChatInfoLine(
    lastConversationTime: MutableState<DateTime?>,
    iconSize: Dp,
    onClick: () -> Unit = {}
) {
    val color = colorResource(R.color.event_card_background)
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 12.dp)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = ripple(),
                onClick = onClick
            ),
        color = color,
        elevation = iconSize
    ) {
        ChatInfoContent(lastConversationTime, R.string.room_chat_info_title, R.string.room_chat_info_empty)
    }
}

/**
 * A rounded card with a muted title row whose tap toggles expanded. The Color parameter named
 * padding becomes the card's background colour. content decides for itself what to show from
 * expanded.
 */
@Composable
fun ContentSubCard(
    padding: Color = colorResource(R.color.card_background),
    expanded: MutableState<Boolean>,
    title: String,
    expandable: Boolean,
    content: @Composable () -> Unit
) {
    // The expandable flag is captured in remembered state at first composition, and both the click
    // and the arrow read that captured value.
    val isExpandable = remember { mutableStateOf(expandable) }
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = InfoCardDimens.paddingMedium, vertical = InfoCardDimens.paddingSmall),
        shape = RoundedCornerShape(12.dp),
        backgroundColor = padding,
        elevation = 4.dp
    ) {
        Column {
            // clickable is placed before padding, so the whole padded header is the tap target. It
            // is disabled when the card is not expandable, and then no arrow is drawn.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(enabled = isExpandable.value) { expanded.value = !expanded.value }
                    .padding(horizontal = 20.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = title,
                    modifier = Modifier.weight(1f),
                    color = colorResource(R.color.text_muted),
                    style = MaterialTheme.typography.caption
                )
                if (isExpandable.value) {
                    // A down arrow while expanded and a right arrow while collapsed, tinted with
                    // gene_secondary_dark and hidden from accessibility.
                    Icon(
                        painter = painterResource(if (expanded.value) R.drawable.ic_arrow_forward_down else R.drawable.ic_arrow_forward_right),
                        contentDescription = null,
                        tint = colorResource(R.color.gene_secondary_dark)
                    )
                }
            }
            content()
        }
    }
}

/**
 * A dialog card with 32dp side margins and a top margin that changes with orientation. The header
 * is drawn above the content, both inside the given inner padding.
 */
@Composable
fun DetailsCard(
    padding: Dp = InfoCardDimens.contentPadding,
    content: @Composable () -> Unit = {},
    header: @Composable () -> Unit = {}
) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 32.dp)
            .padding(
                top = if (LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    InfoCardDimens.topPaddingLandscape
                } else {
                    InfoCardDimens.topPadding
                },
                bottom = InfoCardDimens.paddingLarge
            ),
        shape = RoundedCornerShape(12.dp),
        backgroundColor = colorResource(R.color.dialog_card_background),
        elevation = 16.dp
    ) {
        Column(modifier = Modifier.padding(padding)) {
            header()
            content()
        }
    }
}

/**
 * Fills all the space it is given on the background_screen colour, with header and content stacked
 * in a Box rather than a Column.
 */
@Composable
fun DetailsCardFullScreen(
    content: @Composable () -> Unit = {},
    header: @Composable () -> Unit = {}
) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight(),
        shape = RoundedCornerShape(12.dp),
        backgroundColor = colorResource(R.color.background_screen),
        elevation = 16.dp
    ) {
        // The details fill the card; the button bar (content) lies over their bottom.
        Box {
            Box(modifier = Modifier.fillMaxSize()) { header() }
            // The bar has a fixed height of 54dp and is pinned to the bottom, so the header has to
            // leave that much room at its end to stay fully visible.
            Surface(modifier = Modifier.fillMaxWidth().height(54.dp).align(Alignment.BottomCenter), color = colorResource(R.color.gene_surface)) {
                content()
            }
        }
    }
}

/**
 * The shared icon-label-value row. A null value draws nothing, and a label string, when given,
 * takes precedence over labelRes. The value wraps to three lines before it ellipsizes.
 */
@Composable
fun GeneralInfoContent(
    iconName: String,
    value: String?,
    @StringRes labelRes: Int = R.string.info_label_default,
    label: String? = null
) {
    if (value == null) {
        return
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 20.dp)
            .padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        InfoLineStartIcon(iconName)
        Column(verticalArrangement = Arrangement.spacedBy(1.dp)) {
            val title = label ?: LocalContext.current.getString(labelRes)
            Text(
                text = title,
                color = colorResource(R.color.text_muted),
                style = MaterialTheme.typography.caption
            )
            Text(
                text = value,
                color = colorResource(R.color.text_primary),
                overflow = TextOverflow.Ellipsis,
                maxLines = 3,
                style = MaterialTheme.typography.body2
            )
        }
    }
}

/**
 * IconFactory maps the name to a character, which is drawn with the icon font family in the accent
 * colour and centred in a fixed 36 by 44dp box, so text columns line up across rows. isSecondary
 * selects the h6 style instead of h5.
 */
@Composable
fun InfoLineStartIcon(
    iconName: String,
    isSecondary: Boolean = false
) {
    Box(
        modifier = Modifier.size(width = 36.dp, height = 44.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = IconFactory.getIconChar(iconName),
            fontFamily = iconFontFamily(),
            color = colorResource(R.color.accent),
            style = if (isSecondary) MaterialTheme.typography.h6 else MaterialTheme.typography.h5
        )
    }
}

/**
 * A 52dp circular button with a 2dp ring in the fab content colour. Default and pressed elevations
 * are equal, so pressing does not lift it. Zero content padding gives the icon the whole circle
 * instead of the button's default inner padding.
 */
@Composable
fun NavigationButton(iconRes: Int, onClick: () -> Unit) {
    Button(
        onClick = onClick,
        modifier = Modifier.size(52.dp),
        elevation = ButtonDefaults.elevation(defaultElevation = 2.dp, pressedElevation = 2.dp),
        shape = CircleShape,
        border = BorderStroke(2.dp, colorResource(R.color.fab_content)),
        colors = ButtonDefaults.buttonColors(
            backgroundColor = colorResource(R.color.fab_background),
            contentColor = colorResource(R.color.fab_content)
        ),
        contentPadding = PaddingValues(0.dp)
    ) {
        Icon(painter = painterResource(iconRes), contentDescription = null)
    }
}

/**
 * Draws nothing while the nickname is null.
 */
@Composable
fun NickNameInfoContent(nickName: MutableState<String?>) {
    nickName.value?.let {
        GeneralInfoContent("icon-advisor-2", it, R.string.info_label_nickname)
    }
}

/**
 * A full-screen person card. The header shows the picture only once a bitmap is set (there is no
 * fallback image here), followed by the quick buttons. The bottom bar holds the dismiss button at
 * the start and, only when onActionClick is not null, the action button at the end, spread apart
 * by SpaceBetween.
 */
@Composable
fun PersonDetailsCard(
    personModel: PersonDetailsViewModel,
    image: MutableState<ImageBitmap?>,
    onPhoneClick: (CommunicationChannel) -> Unit = {},
    onMailClick: (CommunicationChannel) -> Unit = {},
    onAddressClick: (Address) -> Unit = {},
    onChatClick: () -> Unit = {},
    onDismiss: () -> Unit = {},
    onActionClick: (() -> Unit)? = null
) {
    val density = LocalDensity.current
    // Sizes.instance is created from the density of the first call and reused afterwards; a later
    // density does not replace it.
    if (Sizes.instance == null) {
        Sizes.instance = Sizes(density)
    }
    val sizes = Sizes.instance as Sizes
    DetailsCardFullScreen(
        content = {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = InfoCardDimens.paddingLarge),
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // Both bar buttons use SimpleButton's default icon name and colours.
                SimpleButton(onClick = onDismiss)
                onActionClick?.let { SimpleButton(onClick = it) }
            }
        },
        header = {
            image.value?.let { bitmap ->
                Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopCenter) {
                    // The picture is cropped to a 140dp circle. The address quick button below
                    // passes only the first address to onAddressClick and does nothing for an
                    // empty list.
                    Image(
                        bitmap = bitmap,
                        contentDescription = "",
                        modifier = Modifier
                            .size(140.dp)
                            .clip(CircleShape),
                        contentScale = ContentScale.Crop
                    )
                }
            }
            QuickButtonLine(
                model = personModel,
                onPhoneClick = onPhoneClick,
                onChatClick = onChatClick,
                onMailClick = onMailClick,
                onAddressButtonClick = { personModel.addresses.firstOrNull()?.let(onAddressClick) }
            )
        }
    )
}

/**
 * Avatar, name, role line and optional primary caption. The avatar falls back to defaultImage
 * while no bitmap is set, and tapping it calls onClick. The top gap is 24dp plus the
 * orientation-dependent padding.
 */
@Composable
fun PersonHeader(
    image: MutableState<ImageBitmap?>,
    defaultImage: ImageBitmap,
    name: MutableState<String?>,
    mainAssignment: MutableState<Assignment?>,
    botInfo: MutableState<BotInfo?>,
    isPrimary: Boolean,
    onClick: () -> Unit = {}
) {
    val context = LocalContext.current
    val textColor = colorResource(R.color.text_primary)
    Column(modifier = Modifier.padding(top = 24.dp)) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    top = if (LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        InfoCardDimens.topPaddingLandscape
                    } else {
                        InfoCardDimens.topPadding
                    }
                ),
            contentAlignment = Alignment.TopCenter
        ) {
            Box(modifier = Modifier.clip(CircleShape)) {
                Image(
                    bitmap = image.value ?: defaultImage,
                    contentDescription = "",
                    modifier = Modifier
                        .size(140.dp)
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = ripple(),
                            onClick = onClick
                        ),
                    contentScale = ContentScale.Crop
                )
            }
        }
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = InfoCardDimens.paddingLarge)
                .padding(vertical = InfoCardDimens.paddingSmall),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            name.value?.let {
                Text(
                    text = it,
                    color = textColor,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 3,
                    style = MaterialTheme.typography.h6.copy(fontSize = 18.sp)
                )
            }
            // At most one role line is drawn. The formatted assignment wins; the bot description
            // is used only when there is no main assignment or its formatting yields null, because
            // a drawn assignment makes the let return non-null Unit.
            mainAssignment.value?.getFormattedAssignment(context)?.let {
                Text(
                    text = it,
                    color = textColor,
                    textAlign = TextAlign.Center,
                    maxLines = 1,
                    style = MaterialTheme.typography.body2
                )
            } ?: botInfo.value?.let {
                Text(
                    text = context.getString(it.descriptionId),
                    color = textColor,
                    textAlign = TextAlign.Center,
                    maxLines = 2,
                    style = MaterialTheme.typography.body2
                )
            }
            // For the primary person, a muted caption built from info_primary is added.
            if (isPrimary) {
                Text(
                    text = LocalContext.current.getString(R.string.info_primary),
                    color = colorResource(R.color.text_muted),
                    textAlign = TextAlign.Center,
                    maxLines = 2,
                    style = MaterialTheme.typography.caption
                )
            }
        }
    }
}

/**
 * Shows the person card in a dialog while the model says it is visible.
 */
@Composable
fun PersonInfoCardDialog(
    model: PersonDetailsViewModel,
    onPhoneClick: (String) -> Unit = {},
    onMailClick: (String) -> Unit = {},
    onAddressClick: (Address) -> Unit = {},
    onChatClick: () -> Unit = {},
    onActionClick: (() -> Unit)? = null,
    onDismiss: () -> Unit = {}
) {
    // remember keeps the model's State object itself, so reading value below recomposes this
    // function and opens or closes the dialog as the model changes it.
    val isVisible: State<Boolean> = remember { model.isVisible }
    if (!isVisible.value) {
        return
    }
    // Back press or a tap outside calls onDismiss. Default properties keep the platform dialog
    // width.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties()
    ) {
        PersonDetailsCard(
            personModel = model,
            image = model.picture,
            onEmailClick = onMailClick,
            onPhoneClick = onPhoneClick,
            onAddressClick = onAddressClick,
            onChatClick = onChatClick,
            okClick = onDismiss,
            profileClick = onActionClick
        )
    }
}

/**
 * A row of round quick-action buttons for phone, chat, mail and address, each present only when it
 * has something to act on.
 */
@Composable
fun QuickButtonLine(
    model: PersonDetailsViewModel,
    onPhoneClick: (CommunicationChannel) -> Unit,
    onChatClick: () -> Unit,
    onMailClick: (CommunicationChannel) -> Unit,
    onAddressButtonClick: () -> Unit
) {
    val mailChannels = model.emails
    val isCurrentUser = model.isPrimary
    val isChatEnabled = model.isContact
    val addresses = model.addresses
    val phoneChannels = model.phones
    // Returns with no row when there are no emails, addresses or phones and chat is not offered,
    // because chat is off or the person is the current user. For example, another user with no
    // channels but chat enabled still gets a row holding only the chat button.
    if (mailChannels.isEmpty() && addresses.isEmpty() && phoneChannels.isEmpty() &&
        (!isChatEnabled.value || isCurrentUser.value)
    ) {
        return
    }
    // One menu flag per channel kind, so the phone and mail dropdowns open independently.
    val mailExpanded = remember { mutableStateOf(false) }
    val phoneExpanded = remember { mutableStateOf(false) }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 8.dp, bottom = 8.dp)
            .padding(horizontal = InfoCardDimens.paddingLarge),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (phoneChannels.isNotEmpty()) {
            // The Box anchors the dropdown to the phone button.
            Box {
                val phoneColors = ButtonDefaults.buttonColors(
                    backgroundColor = colorResource(R.color.phone_button_background),
                    contentColor = colorResource(R.color.phone_button_content)
                )
                // With two or more phones the button only opens the dropdown; with exactly one it
                // calls onPhoneClick directly with that phone. remember keeps the opening lambda
                // stable across recompositions.
                val onPhoneButtonClick: () -> Unit = if (phoneChannels.size > 1) {
                    remember { { phoneExpanded.value = true } }
                } else {
                    { onPhoneClick(model.phones.first()) }
                }
                SimpleButton("icon-phone", onPhoneButtonClick, phoneColors)
                ChannelItemDropdown(
                    iconName = "icon-phone",
                    expanded = phoneExpanded.value,
                    labelRes = R.string.info_label_phone,
                    items = model.phones,
                    onItemClick = onPhoneClick,
                    onDismiss = remember { { phoneExpanded.value = false } },
                    valueFormatter = { it.orEmpty() }
                )
            }
        }
        // Chat is offered only for someone other than the current user who is marked as a contact.
        if (!isCurrentUser.value && isChatEnabled.value) {
            SimpleButton("icon-iconteamone", onChatClick)
        }
        if (mailChannels.isNotEmpty()) {
            Box {
                // Same rule as for phones: more than one address opens the menu, one is used
                // directly. The mail button keeps SimpleButton's default colours.
                val onMailButtonClick: () -> Unit = if (mailChannels.size > 1) {
                    remember { { mailExpanded.value = true } }
                } else {
                    { onMailClick(model.emails.first()) }
                }
                SimpleButton("icon-mail", onMailButtonClick)
                ChannelItemDropdown(
                    iconName = "icon-mail",
                    expanded = mailExpanded.value,
                    labelRes = R.string.info_label_email,
                    items = model.emails,
                    onItemClick = onMailClick,
                    onDismiss = remember { { mailExpanded.value = false } }
                )
            }
        }
        // The address button gives no choice; onAddressButtonClick decides which address is used.
        if (addresses.isNotEmpty()) {
            Box {
                SimpleButton("icon-training-ground-location", onAddressButtonClick)
            }
        }
    }
}

/**
 * Room details inside a DetailsCard. room is an untyped state holder, and any value that is not a
 * Room, null included, draws nothing.
 */
@Composable
fun RoomDetailsCard(
    room: MutableState<*>,
    image: MutableState<ImageBitmap?>,
    defaultImage: ImageBitmap,
    memberCount: MutableIntState = mutableIntStateOf(0),
    lastConversationTime: MutableState<DateTime?> = mutableStateOf(null),
    onChatClick: () -> Unit = {},
    onImageClick: () -> Unit = {},
    onLeaveClick: () -> Unit = {},
    okClick: () -> Unit = {}
) {
    val shown = room.value as? Room ?: return
    // A private room that the other member has left gets a note instead of the count, and the delete button.
    val left = shown.isPrivate() && memberCount.intValue < 2
    // Example: a private room with memberCount 1 makes left true, so a Delete button appears at
    // the start and the text uses room_add_members_info with the room name. With 3 members, only
    // OK shows and the text is room_member_count formatted with 3. The header keeps one remembered
    // name state and writes the current room name into it on each composition, so the title
    // follows the room. It passes no primary flag and the short name as subtitle.
    DetailsCard(
        content = {
            Box(modifier = Modifier.fillMaxWidth()) {
                if (left) {
                    // Delete does not leave the room itself; it calls onLeaveClick, which the
                    // dialog uses to ask for confirmation first.
                    TextButton(onClick = onLeaveClick, modifier = Modifier.padding(start = 16.dp).align(Alignment.CenterStart)) {
                        Text(text = LocalContext.current.getString(R.string.delete))
                    }
                }
                // OK is always present, aligned to the end, and calls okClick.
                TextButton(onClick = okClick, modifier = Modifier.padding(end = 12.dp).align(Alignment.CenterEnd)) {
                    Text(text = LocalContext.current.getString(R.string.ok))
                }
            }
        },
        header = {
            RoomHeader(image, defaultImage, remember { mutableStateOf(shown.name) }.apply { value = shown.name }, false, shown.shortName, onImageClick)
            Text(
                text = if (left) LocalContext.current.getString(R.string.room_add_members_info, shown.name) else LocalContext.current.getString(R.string.room_member_count, memberCount.intValue),
                modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 16.dp, bottom = InfoCardDimens.paddingLarge),
                color = colorResource(R.color.text_primary),
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.body2
            )
            ChatInfoLine(lastConversationTime = lastConversationTime, iconSize = 0.dp, onClick = onChatClick)
        }
    )
}

/**
 * Room avatar with a navigation button on it, followed by name, subtitle and an optional primary
 * caption. The avatar falls back to defaultImage, and both the avatar and the navigation button
 * call the same onClick.
 */
@Composable
fun RoomHeader(
    image: MutableState<ImageBitmap?>,
    defaultImage: ImageBitmap,
    name: MutableState<String?>,
    isPrimary: Boolean,
    subtitle: String?,
    onClick: () -> Unit = {}
) {
    val textColor = colorResource(R.color.text_primary)
    Column(modifier = Modifier.padding(top = 24.dp)) {
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.TopCenter
        ) {
            // This inner Box wraps the 140dp picture, so aligning the navigation button to its
            // BottomEnd places the 52dp button over the picture's lower-right corner.
            Box(modifier = Modifier.align(Alignment.BottomCenter)) {
                Box(modifier = Modifier.clip(CircleShape)) {
                    Image(
                        bitmap = image.value ?: defaultImage,
                        contentDescription = "",
                        modifier = Modifier
                            .size(140.dp)
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = ripple(),
                                onClick = onClick
                            ),
                        contentScale = ContentScale.Crop
                    )
                }
                Box(modifier = Modifier.align(Alignment.BottomEnd)) {
                    NavigationButton(R.drawable.ic_navigation, onClick)
                }
            }
        }
        // The horizontal inset is paddingLarge. The vertical padding below uses paddingSmall in
        // landscape and the same paddingLarge in portrait.
        val horizontalPadding = InfoCardDimens.paddingLarge
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = horizontalPadding)
                .padding(
                    vertical = if (LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        InfoCardDimens.paddingSmall
                    } else {
                        horizontalPadding
                    }
                ),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            name.value?.let {
                Text(
                    text = it,
                    color = textColor,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 3,
                    style = MaterialTheme.typography.h6.copy(fontSize = 18.sp)
                )
            }
            // A null subtitle adds no line; a long one is cut to a single line.
            if (subtitle != null) {
                Text(
                    text = subtitle,
                    color = textColor,
                    textAlign = TextAlign.Center,
                    maxLines = 1,
                    style = MaterialTheme.typography.body2
                )
            }
            if (isPrimary) {
                Text(
                    text = LocalContext.current.getString(R.string.info_primary),
                    color = colorResource(R.color.text_muted),
                    textAlign = TextAlign.Center,
                    maxLines = 2,
                    style = MaterialTheme.typography.caption
                )
            }
        }
    }
}

/**
 * Room details dialog with a confirmation step before leaving. Because the early return comes
 * before remember, the confirmation flag is dropped while the dialog is hidden and starts false on
 * each reopen.
 */
@Composable
fun RoomInfoCardDialog(
    visible: Boolean,
    lastConversationTime: MutableState<DateTime?> = mutableStateOf(null),
    room: MutableState<*>,
    memberCount: MutableIntState = mutableIntStateOf(0),
    onChatClick: () -> Unit = {},
    onLeaveClick: () -> Unit = {},
    image: MutableState<ImageBitmap?>,
    defaultImage: ImageBitmap,
    onDismiss: () -> Unit = {}
) {
    if (!visible) {
        return
    }
    val showLeaveDialog = remember { mutableStateOf(false) }
    // usePlatformDefaultWidth = false lets DetailsCard's own 32dp side margins decide the width
    // instead of the platform dialog width.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        // onImageClick receives onChatClick, so tapping the picture, the navigation button or the
        // chat line all call onChatClick. Delete only raises the confirmation flag.
        RoomDetailsCard(
            room = room,
            image = image,
            defaultImage = defaultImage,
            memberCount = memberCount,
            lastConversationTime = lastConversationTime,
            onChatClick = onChatClick,
            onImageClick = onChatClick,
            onLeaveClick = { showLeaveDialog.value = true },
            okClick = onDismiss
        )
    }
    // One set of colours is shared by the confirm and cancel buttons.
    val buttonColors = ButtonDefaults.buttonColors(
        backgroundColor = colorResource(R.color.background_screen),
        contentColor = colorResource(R.color.fab_background)
    )
    // The alert is composed beside the info dialog, not inside it. Back press, a tap outside or
    // Cancel only clears the flag. OK clears it, calls onLeaveClick, and then calls onDismiss,
    // which closes the info card.
    if (showLeaveDialog.value) {
        AlertDialog(
            onDismissRequest = remember { { showLeaveDialog.value = false } },
            confirmButton = {
                Button(
                    onClick = {
                        showLeaveDialog.value = false
                        onLeaveClick()
                        onDismiss()
                    },
                    colors = buttonColors
                ) {
                    Text(text = LocalContext.current.getString(android.R.string.ok))
                }
            },
            dismissButton = {
                Button(
                    onClick = { showLeaveDialog.value = false },
                    colors = buttonColors
                ) {
                    Text(text = LocalContext.current.getString(android.R.string.cancel))
                }
            },
            title = { Text(text = LocalContext.current.getString(R.string.room_delete_chat)) },
            text = { Text(text = LocalContext.current.getString(R.string.room_delete_chat_question)) },
            shape = RoundedCornerShape(12.dp),
            backgroundColor = colorResource(R.color.background_screen),
            properties = DialogProperties()
        )
    }
}

/**
 * A 48dp round button showing one icon-font character, with equal default and pressed elevations
 * and a 0dp border. The default icon name and simple_button colours apply unless a caller passes
 * its own, as the phone button does.
 */
@Composable
fun SimpleButton(
    iconName: String = "icon-merge-dups",
    onClick: () -> Unit,
    colors: ButtonColors = ButtonDefaults.buttonColors(
        backgroundColor = colorResource(R.color.simple_button_background),
        contentColor = colorResource(R.color.simple_button_content)
    )
) {
    Button(
        onClick = onClick,
        modifier = Modifier.size(48.dp),
        elevation = ButtonDefaults.elevation(defaultElevation = 2.dp, pressedElevation = 2.dp),
        shape = CircleShape,
        border = BorderStroke(0.dp, colorResource(R.color.badge_surface)),
        colors = colors,
        contentPadding = PaddingValues(0.dp)
    ) {
        Text(
            text = IconFactory.getIconChar(iconName),
            fontFamily = iconFontFamily()
        )
    }
}
