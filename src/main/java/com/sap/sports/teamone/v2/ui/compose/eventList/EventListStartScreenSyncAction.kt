/*
 * Starts calendar sync for the stored account, then calls setOptionsBadge, which runs only after
 * enableCalendarSync returns.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList

import app.account.AccountRecord
import com.sap.sports.teamone.v2.ui.compose.eventList.model.EventListModel

internal class EventListStartScreenSyncAction(private var viewModel: EventListModel, private var account: AccountRecord, private var setOptionsBadge: () -> Unit) : () -> Unit {

    override fun invoke() {
        viewModel.enableCalendarSync(account)

        this.setOptionsBadge.invoke()
    }
}
