package com.sap.sports.teamone.v2.ui.compose.account

import androidx.compose.runtime.i_2

/**
 * Restart lambda that recomposes [accountDetailLine] with the captured label and value.
 */
internal class AccountDetailLineLambda2(private val label: String, private val value: String, private val `$changed`: Int) : (i_2, Int) -> Unit {
    override fun invoke(composer: i_2, changed: Int) {
        // Or-ing 1 into the captured flags forces the restarted call to recompose instead of
        // skipping.
        accountDetailLine(label, value, composer, androidx.compose.runtime.c_2.W(`$changed` or 1))
    }
}
