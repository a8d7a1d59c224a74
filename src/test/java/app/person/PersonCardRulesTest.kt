/*
 * Tests the person card state held by PersonCardHelper. A detail answer that arrives through a
 * LogonCallback for a person other than the loaded one must leave the card as it was, and loading
 * a plain Person afterwards must reset the birthday and addresses. A second test checks Address
 * formatting for display and for geocoding, and the region-based order used when the address has
 * no country.
 */
package app.person

import app.logon.LogonCallback
import com.sap.sports.teamone.v2.application.PersonCardHelper
import com.sap.sports.teamone.v2.person.Address
import com.sap.sports.teamone.v2.person.DetailedPerson
import com.sap.sports.teamone.v2.person.Person
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The person card's rules: a detail answer for another person is dropped, a plain person clears the details; the address format. */
@RunWith(RobolectricTestRunner::class)
class PersonCardRulesTest {
    @Test
    fun staleAnswerIsDroppedAndPlainPersonClearsDetails() {
        val model = PersonCardHelper.personCardState
        model.loadPerson(DetailedPerson(JSONObject("""{"personId":"P1","firstName":"Jonas","birthDate":"1994-03-21","addresses":[{"city":"Hamburg"}]}""")), false)
        // The answer is for P2 while P1 is loaded, so the assertions below expect P1's name and
        // birthday to stay.
        LogonCallback(null, LogonCallback.PERSON_CARD_QUERY).onSuccess(DetailedPerson(JSONObject("""{"personId":"P2","firstName":"Mia","birthYear":2011}""")))
        assertEquals("Jonas", model.fullName.value)
        assertEquals("1994-03-21", model.birthday.value)
        // A Person without detail fields for the same id clears the birthday and addresses instead
        // of keeping the earlier detailed values.
        model.loadPerson(Person(JSONObject("""{"personId":"P1","firstName":"Jonas"}""")), false)
        assertNull(model.birthday.value)
        assertEquals(0, model.addresses.size)
    }

    @Test
    fun addressFormatByCountry() {
        val de = Address(JSONObject("""{"street":"Eisweg","houseNumber":"3","postalCode":"20457","city":"Hamburg","country":"DE"}"""))
        assertEquals("Eisweg 3\n20457 Hamburg\nGermany", de.format())
        assertEquals("Eisweg 3, Hamburg, 20457, DE", de.toGeocoderAddressString())
        val us = Address(JSONObject("""{"street":"Main St","houseNumber":"12","city":"Boston"}"""))
        // Without a country, the region argument decides the order: US puts the house number
        // before the street, DE after it, and both end with a line break after the city.
        assertEquals("the region's order for an address without a country", "12 Main St\nBoston\n", us.format("US"))
        assertEquals("Main St 12\nBoston\n", us.format("DE"))
    }
}
