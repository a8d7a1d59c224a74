/*
 * Returns its argument unchanged; it matches any (String) -> String parameter.
 */
package com.sap.sports.teamone.v2.ui.compose.infocard

import kotlin.jvm.internal.Lambda

internal object ChannelItemIdentityLambda : Lambda<String>(1), (String) -> String {
    override fun invoke(it: String) = it
}
