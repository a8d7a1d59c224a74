/*
 * Restart block that, when run, calls CreateItemControl with the values captured at creation. Bit
 * 1 of the captured flags is set through updateChangedFlags, and force goes unused.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.createItem

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import com.sap.sports.teamone.v2.actions.EventListAction

private class CreateItemControlRestartLambda2(
    private val actions: List<EventListAction>,
    private val isExpanded: Boolean,
    private val setExpanded: (Boolean) -> Unit,
    private val onActionClick: (EventListAction) -> Unit,
    private val changed: Int,
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, force: Int) = CreateItemControl(
        actions, isExpanded, setExpanded, onActionClick, composer, updateChangedFlags(changed or 1))
}
