package com.sap.sports.teamone.v2.ui.compose.infocard

import app.person.PersonDetailsViewModel
import com.sap.sports.teamone.v2.person.CommunicationChannel
import kotlin.collections.n_2
import kotlin.jvm.internal.Lambda

internal class PhoneClick(
    private val onPhoneClick: (String) -> Unit,
    private val model: PersonDetailsViewModel
) : Lambda<Unit>(0),
    () -> Unit {

    /**
     * The value sent on is taken from model.phones through n_2.R; what happens when the list is
     * empty depends on n_2.R.
     */
    fun invoke2() = onPhoneClick.invoke(
        n_2.R<CommunicationChannel>(model.phones).value
    )

    override fun invoke() = invoke2()
}
