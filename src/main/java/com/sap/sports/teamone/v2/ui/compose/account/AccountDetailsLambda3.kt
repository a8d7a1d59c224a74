/*
 * Emits the account detail rows inside one layout node, unless the change mask and composer allow
 * the whole body to be skipped. On a full run it sets up the node, applies its measure policy,
 * locals, key hash and modifier, and then emits the labelled lines in a fixed order: person, user
 * name, optional e-mail, server. Each label is read from a string resource through the Context
 * that the composer returns.
 */
package com.sap.sports.teamone.v2.ui.compose.account

import android.content.Context
import androidx.compose.foundation.layout.g_2
import androidx.compose.foundation.layout.h
import androidx.compose.foundation.layout.r_2
import androidx.compose.material.f_2
import androidx.compose.runtime.i_2
import androidx.compose.runtime.m_2
import androidx.compose.ui.k_2
import androidx.compose.ui.platform.H_2
import compose.ComposerUpdates

/**
 * Column content of the account details: person, user name, optional e-mail and server,
 * each shown as a detail line separated by dividers.
 */
internal class AccountDetailsLambda3(private val personName: String, private val userName: String, private val userEmail: String?, private val serverName: String) : (i_2, Int) -> Unit {
    override fun invoke(composer: i_2, changed: Int) {
        // Only some bits of the mask count here. A changed value of 2 or 6 both give 2 after the
        // AND with 11, so the body can be skipped if x() returns true. A value of 3 gives 3, so
        // the body always runs.
        if ((changed and 0xb) == 2) {
            val composerImpl = composer as m_2
            if (composerImpl.x()) {
                composerImpl.L()
                return
            }
        }
        val modifier = h.n(k_2.a, 12f, 0.0f, 2)
        val measurePolicy = r_2.a(g_2.c, androidx.compose.ui.a_2.B, composer, 0)
        val composerImpl = composer as m_2
        val compoundKeyHash = composerImpl.P
        val localMap = composerImpl.m()
        val materializedModifier = androidx.compose.ui.j_2.c(composer, modifier)
        val nodeConstructor = androidx.compose.ui.node.g_2.b
        composerImpl.U()
        // The branch on O chooses between passing nodeConstructor to l and calling d0. Either way,
        // the R calls and the key hash step below follow in this order.
        if (composerImpl.O) {
            composerImpl.l(nodeConstructor)
        } else {
            composerImpl.d0()
        }
        androidx.compose.runtime.c_2.R(androidx.compose.ui.node.g_2.e, composer, measurePolicy)
        androidx.compose.runtime.c_2.R(androidx.compose.ui.node.g_2.d, composer, localMap)
        val setCompoundKeyHash = androidx.compose.ui.node.g_2.f
        // The key hash is applied again only when O is set or when G() differs from the hash
        // captured before the node step.
        if (composerImpl.O || composerImpl.G() != compoundKeyHash) {
            ComposerUpdates.applyCompoundKeyHash(compoundKeyHash, composerImpl, compoundKeyHash, setCompoundKeyHash)
        }
        androidx.compose.runtime.c_2.R(androidx.compose.ui.node.g_2.c, composer, materializedModifier)
        val localContext = H_2.b
        val personLabel = (composerImpl.k(localContext) as Context).getString(2131952004)
        accountDetailLine(personLabel, personName, composer, 0)
        // The same call with thickness 1 follows every line except the server line, so the last
        // row has nothing after it.
        val thickness = 1f
        f_2.e(null, 0L, thickness, 0.0f, composer, 384, 11)
        val userNameLabel = (composerImpl.k(localContext) as Context).getString(2131952012)
        accountDetailLine(userNameLabel, userName, composer, 0)
        f_2.e(null, 0L, thickness, 0.0f, composer, 384, 11)
        // Q with this key and the matching p(false) wrap the optional e-mail block, so whether it
        // is present or absent, it sits inside its own pair of calls.
        composerImpl.Q(106903577)
        // A null userEmail drops both the e-mail line and the call after it, so the server line
        // comes directly after the user name.
        if (userEmail != null) {
            val userEmailLabel = (composerImpl.k(localContext) as Context).getString(2131951653)
            accountDetailLine(userEmailLabel, userEmail, composer, 0)
            f_2.e(null, 0L, thickness, 0.0f, composer, 384, 11)
        }
        composerImpl.p(false)
        val serverLabel = (composerImpl.k(localContext) as Context).getString(2131952011)
        accountDetailLine(serverLabel, serverName, composer, 0)
        composerImpl.p(true)
    }
}
