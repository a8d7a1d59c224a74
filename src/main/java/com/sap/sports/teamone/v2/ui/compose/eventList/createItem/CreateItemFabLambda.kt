package com.sap.sports.teamone.v2.ui.compose.eventList.createItem

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer

/**
 * Content of the FAB's AnimatedContent, drawn for the given expanded state.
 */
private object CreateItemFabLambda : (AnimatedContentScope, Boolean, Composer, Int) -> Unit {
    /**
     * The dirty flags are shifted right by three and masked with 0xe, so only the expanded state's
     * bits reach the icon.
     */
    override fun invoke(animatedVisibilityScope: AnimatedContentScope, expanded: Boolean, composer: Composer, dirty: Int) =
        createItemFabIcon(expanded, composer, dirty shr 3 and 0xe)
}
