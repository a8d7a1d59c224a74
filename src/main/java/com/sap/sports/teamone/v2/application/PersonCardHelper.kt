/*
 * Shows a person card for a contact in a ComposeView attached to a given ViewGroup, and opens a
 * person's private room. showPersonInfo fills the shared personCardState with the region code,
 * picture, person data and latest message date, and schedules tasks that load the face-cropped
 * picture and fresh details. It attaches one cached ComposeView, which is rebuilt when the
 * activity or the night mode changes. The card's chat action reads the ids that the last
 * showPersonInfo call stored in the two trackers and passes them to openPersonDetails.
 * openPersonDetails either opens a known room directly or starts a person lookup whose callbacks
 * sync the rooms and then open the room.
 */
package com.sap.sports.teamone.v2.application

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.graphics.Bitmap
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.MutableLiveData
import app.account.AccountRecord
import app.account.server.NavigationHolder
import app.logon.LogonCallback
import app.person.PersonDetailsViewModel
import app.sync3.SyncHelper
import app.util2.IconFactory
import lookup.PersonLookupTask
import app.media.FaceCropTask
import profile.PersonDetailsTask
import app.lookup.LookupResult as VersionPersistence
import app.room.RoomRepository as RoomPersistence
import app.sync.DetailedPersonPersistence
import app.util.BitmapUtils
import widget.AvatarView
import com.sap.sports.teamone.base.util.IconManager.ICON
import com.sap.sports.teamone.v2.person.DetailedPerson
import com.sap.sports.teamone.v2.person.Person
import com.sap.sports.teamone.base.api.VersionInfo
import com.sap.sports.teamone.v2.ui.compose.infocard.PersonInfoCardDialog

object PersonCardHelper {
    /**
     * Person id of the contact last shown on the card, read by the chat action.
     */
    private val personIdTracker = MutableLiveData<String>(null)
    /**
     * Private room id of that contact, passed to openPersonDetails together with the person id.
     */
    private val roomIdTracker = MutableLiveData<String>(null)

    val personCardState = PersonDetailsViewModel()
    /**
     * A single card view reused across calls; it is dropped when the activity or the night mode
     * differs from the last call.
     */
    private var cardView: ComposeView? = null

    /**
     * Night mode bits seen on the previous call; -1 until the first call of showPersonInfo.
     */
    private var uiNightMode = -1

    fun setupImageStack(account: AccountRecord, imageStack: AvatarView, activity: Activity?, person: Person?, isOhf: Boolean){
        if (activity != null && person != null) {
            // The avatar gets a click handler only when both the activity and the person are
            // present; otherwise its listener is cleared.
            imageStack.setClickListener(RoomCardClickHandler(account, activity, person, imageStack, isOhf, 1))
        }else{
            imageStack.setClickListener(null)
        }
    }



    fun openPersonDetails(account: AccountRecord, activity: Activity, personId: String, privateRoomId: String?, replace: Boolean) {
        val currentId = account.personId
        // Opening the account's own person does nothing.
        if (currentId != null && currentId == personId) return
        // Without a private room id in the local room list the person is looked up first, which
        // then syncs the rooms and opens the room; with a known room it opens directly.
        if (privateRoomId == null || RoomPersistence.forAccount(account).findRoom(privateRoomId) == null) {
            // The callback receives replace as its openAfter flag and hands it on to the room
            // opening after the sync.
            PersonLookupTask(account, personId, PersonLookupCallback(account, activity, replace)).schedule(4)
        } else {
            val accountId = account.accountId
            RoomCardState.openRoom(activity, accountId, privateRoomId, replace)
        }
    }


    fun showPersonInfo(account: AccountRecord, activity: Activity, contact: Person, actionBar: ViewGroup, replace: Boolean) {
        // Version info of the account, used only for the profile link below; it may be null.
        val accountInfo = (SyncHelper.getOrCreatePersistenceObject(account, "version") as VersionPersistence).load() as VersionInfo?
        val country = personCardState.regionCode
        // The region code is filled from the first locale's country only while it is empty, so
        // later calls keep the first value.
        if (country.value == "") {
            country.value = activity.resources.configuration.locales.get(0).country
        }

        // night mode bits of the current configuration
        val localUiNight = activity.resources.configuration.uiMode and 0x30
        // The first call only records the mode, so nothing is dropped on it.
        if (uiNightMode == -1) {
            uiNightMode = localUiNight
        }
        // When the mode changes, for example from light to dark, the bits differ, so the cached
        // view is dropped and the placeholder image is redrawn for the new configuration.
        if(localUiNight != uiNightMode){
            cardView = null
            uiNightMode = localUiNight
            personCardState.defaultImage = BitmapUtils.drawableToBitmap(IconFactory.getPlaceholderDrawable(activity, ICON.GROUP_PH)).asImageBitmap()
        }
        // the card view belongs to the activity it was created for
        if (cardView?.context != activity) {
            cardView = null
        }
        // The person placeholder is drawn only once, unless a night mode change has already set
        // the default image.
        if (!personCardState.isDefaultImageInitialized()) {
            personCardState.defaultImage = BitmapUtils.drawableToBitmap(IconFactory.getPlaceholderDrawable(activity, ICON.PERSON_PH)).asImageBitmap()
        }

        val pictureId = contact.pictureId
        // A picture is shown at once only if profile storage already holds its bitmap.
        val bitmap = if (pictureId != null) account.profileStorage.get(pictureId) as Bitmap? else null
        val image = personCardState.picture
        // Without a cached bitmap the placeholder is shown first, and a face crop task with a
        // callback on personCardState is scheduled whenever the contact has a picture id.
        if (bitmap == null) {
            image.value = personCardState.defaultImage
            val pictureIdToLoad = contact.pictureId
            if (pictureIdToLoad != null) {
                val mask = IconFactory.getIconBitmap(ICON.MASK)
                FaceCropTask(account, pictureIdToLoad, mask, LogonCallback(personCardState, 3)).schedule(4)
            }
        } else {
            image.value = bitmap.asImageBitmap()
        }

        val personId = contact.personId
        // A stored detailed person takes precedence over the passed contact, and the contact is
        // used when that entry loads as null. The second argument is true only when the person is
        // the account's own.
        if (account.objectStore.contains("DetailedPerson-$personId")) {
            val persistence = SyncHelper.getOrCreatePersistenceObject(account, "DetailedPerson-${contact.personId}") as DetailedPersonPersistence
            val person: Person? = persistence.load() as DetailedPerson?
            person?.let { personCardState.loadPerson(it, it.personId == account.personId) }
                ?: personCardState.loadPerson(contact, contact.personId == account.personId)
        } else {
            personCardState.loadPerson(contact, contact.personId == account.personId)
        }

        // After the card is filled from local data, the details are also requested in the
        // background.
        PersonDetailsTask(account, contact.personId, LogonCallback(account, 1)).schedule(4)

        // The latest message date comes from the contact's private room and is null when no such
        // room is found.
        val room = (SyncHelper.getOrCreatePersistenceObject(account, "room") as RoomPersistence).findRoom(contact.privateRoomId)
        personCardState.latestMessageDate.value = room?.latestMessage?.createdAt
        personIdTracker.value = contact.personId
        roomIdTracker.value = contact.privateRoomId

        // The profile action exists only when the version info has a URL for maintaining personal
        // data; otherwise the dialog gets a null action.
        val profileClick: (() -> Unit)? = if (accountInfo?.maintainPersonalDataFeatureUrl != null) ({
            NavigationHolder.instance.openLink(
                0, account, activity, accountInfo.maintainPersonalDataFeatureUrl
            )
        }) else null

        // The content captures the profileClick, account and replace of the call that creates the
        // view, so a reused view keeps those values.
        if (cardView == null) {
            val view = ComposeView(activity)
            view.setContent { PersonCard(activity, profileClick, account, replace) }
            cardView = view
        }
        // A view can have only one parent, so it is detached from its old parent before it is
        // added to actionBar; it is left alone when it is already attached there.
        if (cardView!!.parent != actionBar) {
            if (cardView!!.parent != null) {
                (cardView!!.parent as ViewGroup).removeView(cardView)
            }
            actionBar.addView(cardView)
        }
        // The visible flag is set last, after all card state has been filled in.
        personCardState.isVisible.value = true
    }

    /**
     * The person card dialog of personCardState: phone, mail and address open the matching app, chat
     * opens the private room with the person, the action button the profile.
     */
    @Composable
    private fun PersonCard(activity: Activity, profileClick: (() -> Unit)?, account: AccountRecord, replace: Boolean) {
        // The address opens as a geo URI query with the encoded address. Chat hides the card and
        // uses the ids of the last shown contact, and nothing opens when no person id is tracked.
        PersonInfoCardDialog(
            model = personCardState,
            onPhoneClick = { activity.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + it))) },
            onMailClick = { activity.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + it))) },
            onAddressClick = { activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(it.toGeocoderAddressString())))) },
            onChatClick = {
                personCardState.isVisible.value = false
                personIdTracker.value?.let { openPersonDetails(account, activity, it, roomIdTracker.value, replace) }
            },
            onActionClick = profileClick,
            onDismiss = { personCardState.isVisible.value = false }
        )
    }
}
