/*
 * Holds the fixed spacing of the info card screens. The dp values are used directly by
 * composables, while Sizes turns the header height into pixels for one Density and can be kept in
 * its companion for reuse.
 */
package com.sap.sports.teamone.v2.ui.compose.infocard

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp

/**
 * Spacing shared by the info card composables.
 */
object InfoCardDimens {
    val paddingSmall = 8.dp
    val paddingMedium = 12.dp
    val paddingLarge = 16.dp
    val contentPadding = 0.dp
    val topPadding = 48.dp
    val topPaddingLandscape = 16.dp
}

/** Padding of the small header that shows the name once the card content is scrolled. */
val SmallHeaderHorizontalPadding = 16.dp
val SmallHeaderVerticalPadding = 12.dp

/**
 * Pixel sizes of the info card for one screen density.
 */
class Sizes(density: Density) {
    /** Height of the person header (top padding and the 140dp picture), in pixels. */
    val headerHeight: Int = with(density) { (24.dp + 140.dp).roundToPx() }

    /**
     * instance starts null until a caller assigns it. A stored Sizes keeps the pixels of the
     * Density it was built with: 164dp at density 2 gives 328px.
     */
    companion object {
        var instance: Sizes? = null
    }
}
