/*
 * Each invocation launches a new coroutine in the captured scope that hands the stored pageIndex
 * to pagerState, so the click handler returns without waiting.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.calendar

import androidx.compose.animation.core.b_2
import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class PageIndicatorClick(
    private val coroutineScope: CoroutineScope,
    private val pagerState: PagerState,
    private val pageIndex: Int
) : () -> Unit {
    override fun invoke() {
        coroutineScope.launch {
            pagerState.f(
                pageIndex,
                b_2.m()
            )
        }
    }
}
