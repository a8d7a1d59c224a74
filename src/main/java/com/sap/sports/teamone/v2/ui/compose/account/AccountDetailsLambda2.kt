/*
 * Holds all sixteen arguments of one accountDetails call, along with two change masks, so that the
 * same call can be repeated later with a new composer.
 */
package com.sap.sports.teamone.v2.ui.compose.account

import androidx.compose.runtime.i_2
import androidx.compose.ui.graphics.H_2

/**
 * Restart lambda that recomposes [accountDetails] with all captured arguments.
 */
internal class AccountDetailsLambda2(private val accountName: String, private val personName: String, private val userName: String, private val userEmail: String?, private val serverName: String, private val accountLogo: H_2?, private val isOffline: Boolean, private val attention: Boolean, private val calenderSync: Boolean?, private val onProfileChange: () -> Unit, private val onToWelcome: () -> Unit, private val onClearCache: () -> Unit, private val onDeleteAccount: () -> Unit, private val onChangePassword: () -> Unit, private val onAccountSwitch: () -> Unit, private val onCalendarSwitch: () -> Unit, private val `$changed`: Int, private val `$changed1`: Int) : (i_2, Int) -> Unit {

    /**
     * The changed value passed in here is ignored, and the two stored masks are used instead.
     */
    override fun invoke(composer: i_2, changed: Int) {
        // The first stored mask is ORed with 1 before it goes through c_2.W, while the second goes
        // through unchanged. For example, a stored 4 becomes 5.
        accountDetails(accountName, personName, userName, userEmail, serverName, accountLogo, isOffline, attention, calenderSync, onProfileChange, onToWelcome, onClearCache, onDeleteAccount, onChangePassword, onAccountSwitch, onCalendarSwitch, composer, androidx.compose.runtime.c_2.W(`$changed` or 1), androidx.compose.runtime.c_2.W(`$changed1`));
    }
}
