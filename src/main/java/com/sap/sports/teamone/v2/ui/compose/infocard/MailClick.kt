package com.sap.sports.teamone.v2.ui.compose.infocard

import app.person.PersonDetailsViewModel
import com.sap.sports.teamone.v2.person.CommunicationChannel
import kotlin.jvm.internal.Lambda

internal class MailClick(
    private val onMailClick: (String) -> Unit,
    private val model: PersonDetailsViewModel
) : Lambda<Unit>(0),
    () -> Unit {

    /**
     * The address sent on is the first of model.emails; first() throws when the list is empty.
     */
    fun invoke2() = onMailClick.invoke(
        model.emails.first<CommunicationChannel>().value
    )

    override fun invoke() = invoke2()
}
