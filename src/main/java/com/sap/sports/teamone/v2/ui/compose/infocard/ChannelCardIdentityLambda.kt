/*
 * Returns its argument unchanged; it fits any (String) -> String parameter.
 */
package com.sap.sports.teamone.v2.ui.compose.infocard

import kotlin.jvm.internal.Lambda

internal object ChannelCardIdentityLambda : Lambda<String>(1), (String) -> String {
    override fun invoke(it: String) = it
}
