/*
 * Placement step of a constraint layout. When the layout places its children, the placement scope,
 * the measurables and the already measured placeables are handed to the captured measurer.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.createItem

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable
import androidx.constraintlayout.compose.Measurer

// places the measured children of the constraint layout
class CreateItemControlMeasureLambda(
    private val measurer: Measurer,
    private val measurables: List<Measurable>,
    private val placeableMap: Map<Any, Placeable>,
) : (Placeable.PlacementScope) -> Unit {
    override fun invoke(placementScope: Placeable.PlacementScope) {
        measurer.e(placementScope, measurables, placeableMap)
    }
}
