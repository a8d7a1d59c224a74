/*
 * Holds every argument of EventListStartScreen, so the screen can be composed again with the same
 * view model, account, flag and callbacks.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList

import app.account.AccountRecord
import androidx.compose.runtime.Composer
import androidx.compose.runtime.c_2
import com.sap.sports.teamone.v2.ui.compose.eventList.model.EventListModel

internal class EventListStartScreenContent(
    private var viewModel: EventListModel,
    private var account: AccountRecord,
    private var scrollToToday: Boolean,
    private var openUrlIntent: (String) -> Unit,
    private var openCalendar: () -> Unit,
    private var setCalendarDrawable: (Boolean) -> Unit,
    private var setMenuItemVisibility: (Int, Boolean) -> Unit,
    private var setScrollToToday: (Boolean) -> Unit,
    private var setOptionsBadge: () -> Unit,
    private var changedFlags: Int,
) : (Composer, Int) -> Unit {

    override fun invoke(composer: Composer, changed: Int) {
        // The incoming changed value is not used. What goes on is the stored changedFlags with bit
        // 0x1 set, for example 0x6 becomes 0x7, passed through c_2.W.
        EventListStartScreen(
            viewModel,
            account,
            scrollToToday,
            openUrlIntent,
            openCalendar,
            setCalendarDrawable,
            setMenuItemVisibility,
            setScrollToToday,
            setOptionsBadge,
            composer,
            c_2.W(this.changedFlags or 0x1)
        )
    }
}
