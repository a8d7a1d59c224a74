/*
 * Restart block for CreateItemControl: it calls CreateItemControl again with the captured
 * arguments and the captured flags with bit 1 set through updateChangedFlags. The force argument
 * is ignored.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.createItem

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import com.sap.sports.teamone.v2.actions.EventListAction

private class CreateItemControlRestartLambda(
    private val actions: List<EventListAction>,
    private val isExpanded: Boolean,
    private val setExpanded: (Boolean) -> Unit,
    private val onActionClick: (EventListAction) -> Unit,
    private val changed: Int,
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, force: Int) = CreateItemControl(
        actions, isExpanded, setExpanded, onActionClick, composer, updateChangedFlags(changed or 1))
}
