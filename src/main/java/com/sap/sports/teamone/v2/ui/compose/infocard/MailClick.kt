package com.sap.sports.teamone.v2.ui.compose.infocard

import app.person.PersonDetailsViewModel
import com.sap.sports.teamone.v2.person.CommunicationChannel
import kotlin.collections.n_2
import kotlin.jvm.internal.Lambda

internal class MailClick(
    private val onMailClick: (String) -> Unit,
    private val model: PersonDetailsViewModel
) : Lambda<Unit>(0),
    () -> Unit {

    /**
     * The address sent on is taken from model.emails through n_2.R; an empty list is handled only
     * as far as n_2.R handles it.
     */
    fun invoke2() = onMailClick.invoke(
        n_2.R<CommunicationChannel>(model.emails).value
    )

    override fun invoke() = invoke2()
}
