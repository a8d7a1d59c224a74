/*
 * Re-runs EventListCategoryList with the modifier, categories, colors, click callback and bit
 * values captured at construction.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.categoryFilter

import androidx.compose.material3.p
import androidx.compose.runtime.Composer
import androidx.compose.runtime.c_2
import androidx.compose.ui.Modifier
import app.eventlist.data.CategoryFilter

internal class EventListCategoryListRecomposeLambda(
    private val modifier: Modifier,
    private val categories: List<CategoryFilter>,
    private val filterChipColors: p,
    private val onClicked: (String) -> Unit,
    private val changedBits: Int,
    private val defaultBits: Int
) : Function2<Composer, Int, Unit> {

    override fun invoke(
        composer: Composer,
        changed: Int
    ) {
        // The incoming changed value is ignored: changedBits or 1 goes through c_2.W, so 6 becomes
        // 7. The argument order differs from the constructor's, so keep the two aligned when
        // adding parameters.
        EventListCategoryList(
            c_2.W(changedBits or 1),
            defaultBits,
            onClicked,
            filterChipColors,
            composer,
            modifier,
            categories
        )
    }

}
