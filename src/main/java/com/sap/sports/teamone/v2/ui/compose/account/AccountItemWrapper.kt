/*
 * Adapts AccountItem to the (i_2, Int) -> Unit shape: it keeps every argument and passes them,
 * together with the given composer, to AccountItem on each invoke. changedMask always has its
 * lowest bit set before it goes through c_2.W, while changedOther goes through c_2.W unchanged.
 * For example, a changedMask of 6 is passed as c_2.W(7), and a changedMask of 7 also stays 7.
 */
package com.sap.sports.teamone.v2.ui.compose.account

import androidx.compose.runtime.c_2
import androidx.compose.runtime.i_2
import androidx.compose.ui.graphics.H_2

internal class AccountItemWrapper(
    private val accountName: String,
    private val personName: String,
    private val userName: String,
    private val serverName: String,
    private val badgeCounter: Int,
    private val accountLogo: H_2,
    private val checked: Boolean,
    private val offline: Boolean,
    private val attention: Boolean,
    private val displayDotMenu: Boolean,
    private val onClick: () -> Unit,
    private val onDetailsClick: () -> Unit,
    private val changedMask: Int,
    private val changedOther: Int
) : (i_2, Int) -> Unit {

    override fun invoke(composer: i_2, changed: Int) {
        AccountItem(
            accountName,
            personName,
            userName,
            serverName,
            badgeCounter,
            accountLogo,
            checked,
            offline,
            attention,
            displayDotMenu,
            onClick,
            onDetailsClick,
            composer,
            c_2.W(changedMask or 1),
            c_2.W(changedOther)
        )
    }
}
