/*
 * Holds the observable state of a person details card as Compose state holders and snapshot lists
 * that the UI recomposes on. loadPerson fills them from a Person. It adds addresses, birthday,
 * birth year, bot info and main assignment only when the person is a DetailedPerson. regionCode
 * feeds both phone and address formatting.
 */
package app.person

import android.telephony.PhoneNumberUtils

import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.graphics.ImageBitmap
import androidx.lifecycle.ViewModel
import org.joda.time.DateTime

import com.sap.sports.teamone.v2.person.Address
import com.sap.sports.teamone.v2.person.Assignment
import com.sap.sports.teamone.v2.person.BotInfo
import com.sap.sports.teamone.v2.person.CommunicationChannel
import com.sap.sports.teamone.v2.person.DetailedPerson
import com.sap.sports.teamone.v2.person.Person

class PersonDetailsViewModel : ViewModel() {
    var personId: String? = null
    var color: ImageBitmap? = null
    val isBusy = mutableStateOf(false)
    val fullName = mutableStateOf<String?>(null)
    val nickName = mutableStateOf<String?>(null)
    val emails = SnapshotStateList<CommunicationChannel>()
    val phones = SnapshotStateList<CommunicationChannel>()
    val addresses = SnapshotStateList<Address>()
    val birthday = mutableStateOf<String?>(null)
    val birthYear = mutableStateOf<Int?>(null)
    val botInfo = mutableStateOf<BotInfo?>(null)
    val mainAssignment = mutableStateOf<Assignment?>(null)
    val isPrimary = mutableStateOf(false)
    val isContact = mutableStateOf(false)
    val picture = mutableStateOf<ImageBitmap?>(null)

    // exposes the same state as picture
    val pictureAlias = picture
    val lastError = mutableStateOf<Any?>(null)

    val regionCode = mutableStateOf("")

    /**
     * Formats with the current regionCode; if the platform call throws, the number is returned
     * unchanged.
     */
    fun formatPhone(number: String): String {
        try {
            return PhoneNumberUtils.formatNumber(number, regionCode.value)
        } catch (e: Exception) {
            return number
        }
    }

    fun loadPerson(person: Person, isPrimary: Boolean) {
        // The lists are cleared first, so a second call replaces their contents rather than
        // appending. picture, color, isBusy, lastError, isVisible and latestMessageDate are not
        // touched here and keep their earlier values.
        addresses.clear()
        emails.clear()
        phones.clear()
        fullName.value = person.fullName
        nickName.value = person.nickName
        person.emails?.let { emails.addAll(it) }
        person.phones?.let { phones.addAll(it) }
        this.isPrimary.value = isPrimary
        this.isContact.value = person.isContact
        personId = person.personId

        // apply returns its non-null receiver, so the run branch executes only when the cast
        // yields null. It resets the detail fields so values from an earlier DetailedPerson do not
        // linger.
        val detailedPerson: DetailedPerson? = person as? DetailedPerson
        // a detailed person also provides addresses and further details
        detailedPerson?.apply {
            // Inside apply, the bare name addresses resolves to the DetailedPerson's list, which
            // is why the target on this line and below is qualified.
            addresses?.let { this@PersonDetailsViewModel.addresses.addAll(it) }
            this@PersonDetailsViewModel.birthday.value = detailedPerson.birthday
            this@PersonDetailsViewModel.birthYear.value = detailedPerson.birthYear
            this@PersonDetailsViewModel.botInfo.value = detailedPerson.botInfo
            this@PersonDetailsViewModel.mainAssignment.value = detailedPerson.mainAssignment
        } ?:
            run {
                // in case plain Person, only show basic attributes and no details
                birthday.value = null
                birthYear.value = null
                botInfo.value = null
                mainAssignment.value = null
            }
    }

    /** Placeholder shown while no picture is loaded; set by the person card on first use. */
    lateinit var defaultImage: ImageBitmap

    /**
     * Lets callers check before reading defaultImage, which throws if read before it is assigned.
     */
    fun isDefaultImageInitialized() = ::defaultImage.isInitialized

    /** The person card dialog is shown while this is true. */
    val isVisible = mutableStateOf(false)

    /** Time of the latest message in the private room with this person. */
    val latestMessageDate = mutableStateOf<DateTime?>(null)

    fun formatAddress(address: Address): String = address.format(regionCode.value)
}
