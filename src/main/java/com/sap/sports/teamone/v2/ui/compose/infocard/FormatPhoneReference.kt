/*
 * Binds formatPhone of a PersonDetailsViewModel receiver as a one-argument String function.
 */
package com.sap.sports.teamone.v2.ui.compose.infocard

import app.person.PersonDetailsViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class FormatPhoneReference(
    receiver: Any?
) : FunctionReferenceImpl(
    1, receiver, PersonDetailsViewModel::class.java, "formatPhone", "formatPhone(Ljava/lang/String;)Ljava/lang/String;", 0
),
    (String) -> Any? {

    /**
     * The cast throws when receiver is null or is not a PersonDetailsViewModel.
     */
    fun invoke2(p1: String): String = (receiver as PersonDetailsViewModel).formatPhone(p1)

    override fun invoke(p1: String) = invoke2(p1)
}
