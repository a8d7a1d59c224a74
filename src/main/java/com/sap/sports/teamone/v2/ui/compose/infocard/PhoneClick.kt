package com.sap.sports.teamone.v2.ui.compose.infocard

import app.person.PersonDetailsViewModel
import com.sap.sports.teamone.v2.person.CommunicationChannel
import kotlin.jvm.internal.Lambda

internal class PhoneClick(
    private val onPhoneClick: (String) -> Unit,
    private val model: PersonDetailsViewModel
) : Lambda<Unit>(0),
    () -> Unit {

    /**
     * The value sent on is the first of model.phones; first() throws when the list is empty.
     */
    fun invoke2() = onPhoneClick.invoke(
        model.phones.first<CommunicationChannel>().value
    )

    override fun invoke() = invoke2()
}
