/*
 * Callback that passes false to setExpanded every time it is invoked.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.createItem

private class CreateItemControlClickableLambda(
    private val setExpanded: (Boolean) -> Unit,
) : Function0<Unit> {
    override fun invoke(): Unit = setExpanded.invoke(false)
}
