/*
 * Returns the given string unchanged; it suits any (String) -> String parameter.
 */
package com.sap.sports.teamone.v2.ui.compose.infocard

import kotlin.jvm.internal.Lambda

internal object ChannelItemDropdownIdentityLambda : Lambda<String>(1), (String) -> String {
    override fun invoke(it: String) = it
}
