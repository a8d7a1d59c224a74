/*
 * Builds a person details screen by filling the two slots of DetailsCardFullScreen: the content
 * slot holds a button row, and the header slot holds a scrollable LazyColumn with an overlaid
 * small header. The list reads its data from PersonDetailsViewModel state, and every user action
 * is passed out through the callback parameters. Several pieces of local state tie the list
 * together. One lazy list state drives both the fading small header and the programmatic scrolls.
 * Three expanded flags belong to the three channel cards. The isAddressButtonClicked flag links
 * the address quick button, the highlight timer and the address card's animated background.
 */
package com.sap.sports.teamone.v2.ui.compose.infocard

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sap.sports.teamone.R
import com.sap.sports.teamone.v2.person.Address
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.person.PersonDetailsViewModel

/**
 * Display content for person's info
 *
 * @param personModel specific person info
 * @param image image of the person
 * @param onEmailClick click on an e-mail address of the person
 * @param onPhoneClick click on a phone number of the person
 * @param onAddressClick click on an address of the person
 * @param onChatClick click to show chat
 * @param okClick click on the ok button
 * @param profileClick click to show persons profile
 */
@Composable
fun PersonDetailsCard(
    personModel: PersonDetailsViewModel,
    image: MutableState<ImageBitmap?>,
    onEmailClick: (String) -> Unit = {},
    onPhoneClick: (String) -> Unit = {},
    onAddressClick: (Address) -> Unit = {},
    onChatClick: () -> Unit = {},
    okClick: () -> Unit = {},
    profileClick: (() -> Unit)? = null
) {
    val density = LocalDensity.current
    // Sizes is remembered with no key, so it keeps the density from the first composition; its
    // headerHeight is the scroll threshold for the small header.
    val sizes = remember { Sizes(density) }

    DetailsCardFullScreen(
        content = {
            Box(modifier = Modifier.fillMaxWidth()) {
                // The Profile button needs both a primary person and a non-null profileClick, so
                // the default null hides it even for primary persons.
                if (personModel.isPrimary.value && profileClick != null) {
                    TextButton(
                        onClick = profileClick,
                        modifier = Modifier
                            .padding(start = 12.dp)
                            .align(Alignment.CenterStart)
                    ) {
                        Text(text = stringResource(id = R.string.profile))
                    }
                }
                // The OK button has no condition and always sits at the end side of the row.
                TextButton(
                    onClick = okClick,
                    modifier = Modifier
                        .padding(end = 12.dp)
                        .align(Alignment.CenterEnd)
                ) {
                    Text(text = stringResource(id = R.string.ok))
                }
            }
        },
        header = {
            val lazyListState = rememberLazyListState()
            val coroutineScope = rememberCoroutineScope()

            var isAddressButtonClicked by remember { mutableStateOf(false) }
            // the address card stays highlighted for a short moment after the address button was clicked
            LaunchedEffect(isAddressButtonClicked) {
                // The effect is keyed on the flag, so setting it to true starts one 900 ms wait
                // that clears it again. Setting it to true while it is already true does not
                // change the key, so the wait does not restart.
                if (isAddressButtonClicked) {
                    delay(900)
                    isAddressButtonClicked = false
                }
            }

            val smallHeaderVisible = remember(lazyListState) {
                derivedStateOf {
                    // The small header shows once any item past the first is at the top, or once
                    // the header item has scrolled past headerHeight. For example, with
                    // headerHeight 40, index 0 at offset 50 shows it and offset 30 does not. The
                    // offset is in pixels.
                    lazyListState.firstVisibleItemIndex > 0 || (lazyListState.firstVisibleItemIndex == 0 && lazyListState.firstVisibleItemScrollOffset > sizes.headerHeight)
                }
            }

            val expandedPhone = remember { mutableStateOf(false) }
            val expandedEmail = remember { mutableStateOf(false) }
            val expandedAddresses = remember { mutableStateOf(false) }

            LazyColumn(
                state = lazyListState,
                contentPadding = PaddingValues(bottom = 98.dp)
            ) {
                // isPrimary is read through .value here, so a change to it recomposes the header
                // with the new flag.
                item(key = "header", contentType = "header") {
                    PersonHeader(
                        image = image, defaultImage =  personModel.defaultImage,
                        name = personModel.fullName,
                        mainAssignment = personModel.mainAssignment,
                        botInfo = personModel.botInfo,
                        isPrimary = personModel.isPrimary.value,
                        onClick = onChatClick
                    )
                }

                item(key = "buttons", contentType = "buttons") {
                    QuickButtonLine(
                        model = personModel,
                        onPhoneClick = { onPhoneClick(it.value) },
                        onChatClick = onChatClick,
                        onMailClick = { onEmailClick(it.value) },
                        onAddressButtonClick = {
                            if (personModel.addresses.size == 1) {
                                onAddressClick(personModel.addresses[0])
                            } else {
                                expandedAddresses.value = true
                                // bring the expanded address card into view
                                coroutineScope.launch {
                                    // Relies on the address card being the last item, so
                                    // totalItemsCount - 1 only targets it when LazyColumn items
                                    // are not added after it; adding an item at the end shifts
                                    // this target.
                                    lazyListState.animateScrollToItem(lazyListState.layoutInfo.totalItemsCount - 1)
                                }
                                // The flag is set after the scroll is launched. It turns the
                                // address card to the highlight colour and starts the 900 ms reset
                                // in the LaunchedEffect above.
                                isAddressButtonClicked = true
                            }
                        }
                    )
                }

                // This divider item has no key, so Compose identifies it by its position among the
                // items.
                item {
                    Divider()
                }

                item(key = "name", contentType = "nameLine") {
                    NickNameInfoContent(nickName = personModel.nickName)
                }
                // The chat item stays in the list even when it draws nothing for a primary person.
                // This keeps the item count fixed, which the scroll to the last item depends on.
                item(key = "chatInfo", contentType = "chatLine") {
                    if (!personModel.isPrimary.value) {
                        ChatInfoContent(lastConversationTime = personModel.latestMessageDate)
                    }
                }
                item(key = "bot", contentType = "botLine") {
                    BotInfoContent(botInfo = personModel.botInfo)
                }
                item(key = "birthday", contentType = "birthLine") {
                    BirthdayInfoContent(birthday = personModel.birthday)
                }
                item(key = "birthYear", contentType = "yearLine") {
                    // The birth year line appears only when no full birthday is set, so the two
                    // lines never show together.
                    if (personModel.birthday.value == null) {
                        BirthYearInfoContent(birthYear = personModel.birthYear)
                    }
                }

                item(key = "phone", contentType = "channelCard") {
                    // The title is formatted from a template with the number of phones. For
                    // example, two phones insert 2 into templateCopyPhone.
                    val phone = LocalContext.current.getString(
                        R.string.templateCopyPhone,
                        personModel.phones.size
                    )

                    // Each channel card gets its own expanded state, remembered in the header
                    // slot, so the cards expand independently and keep their state while the
                    // header stays composed.
                    ChannelCard(
                        expanded = expandedPhone,
                        channelList = personModel.phones,
                        channelTitle = phone,
                        channelIconName = "icon-phone",
                        titleRes = R.string.phoneLabel,
                        valueFormatter = { personModel.formatPhone(it.orEmpty()) },
                        onLineClick = { onPhoneClick(it.value) }
                    )
                }

                // The email title is built the same way as the phone title, here counting
                // personModel.emails.
                item(key = "email", contentType = "channelCard") {
                    val email = LocalContext.current.getString(
                        R.string.templateCopyEmail,
                        personModel.emails.size
                    )
                    ChannelCard(
                        expanded = expandedEmail,
                        channelList = personModel.emails,
                        channelTitle = email,
                        channelIconName = "icon-mail",
                        titleRes = R.string.emailLabel,
                        onLineClick = { onEmailClick(it.value) },
                    )
                }

                // Both this item's key and its position matter: the quick button scrolls to the
                // last index, which is this card as long as it stays last.
                item (key = "address", contentType = "addressCard"){
                    // The colour animates toward the highlight while the flag is true and back to
                    // the normal background once the effect clears it. The highlight therefore
                    // fades in and out instead of switching at once.
                    val addressColor by animateColorAsState(
                        targetValue = if (isAddressButtonClicked) {
                            colorResource(id = R.color.cardHighlight)
                        } else {
                            colorResource(id = R.color.cardBackground)
                        }
                    )
                    // Tapping an address line in the card goes straight to onAddressClick, the
                    // same callback used for the single-address case.
                    AddressCard(
                        backgroundColor = addressColor,
                        expanded = expandedAddresses,
                        addressList = personModel.addresses,
                        labelFormatter = personModel::formatAddress,
                        onLineClick = onAddressClick
                    )
                }
            }

            // small header shown once the list is scrolled; a click scrolls back to the top
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = ripple()
                    ) {
                        // The scroll runs in the composition's coroutine scope, so it is cancelled
                        // if this composable leaves the composition mid-animation.
                        coroutineScope.launch {
                            lazyListState.animateScrollToItem(0)
                        }
                    }
                    .graphicsLayer {
                        // The state is read inside the graphicsLayer block, so visibility changes
                        // update only the layer and do not recompose. The box stays in layout and
                        // still takes clicks while its alpha is 0.
                        alpha = if (smallHeaderVisible.value) 1f else 0f
                    }
            ) {
                Surface(color = colorResource(id = R.color.headerBackground)) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(
                                horizontal = SmallHeaderHorizontalPadding,
                                vertical = SmallHeaderVerticalPadding
                            )
                    ) {
                        // A null full name is shown as an empty string. Long names are cut to one
                        // centred line ending in an ellipsis.
                        Text(
                            text = personModel.fullName.value ?: "",
                            modifier = Modifier.align(Alignment.Center),
                            color = colorResource(id = R.color.headerText),
                            textAlign = TextAlign.Center,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = MaterialTheme.typography.h6.copy(fontSize = 18.sp)
                        )
                    }
                }
            }
        }
    )
}
