package com.sap.sports.teamone.v2.ui.compose.eventList.createItem

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.SizeTransform
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.animation.using
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.sap.sports.teamone.v2.actions.EventListAction

/**
 * Floating create button. With exactly one action it opens that action directly; with more it
 * toggles a menu whose expanded state the caller owns through menuIsExpanded and setMenuExpanded.
 */
@Composable
fun CreateItemFab(
    modifier: Modifier = Modifier.Companion,
    createActions: List<EventListAction>,
    menuIsExpanded: Boolean,
    setMenuExpanded: (Boolean) -> Unit,
    onActionClick: (String) -> Unit,
) {
    // Recomputed only when the createActions list changes; an empty list counts as not single, so
    // the button toggles the menu.
    val hasSingleAction = remember(createActions) { createActions.size == 1 }

    // Incoming icon waits 90 ms, the length of the outgoing slide and fade, so the two icons do
    // not overlap; SizeTransform without clipping keeps the sliding icon visible past the bounds.
    val fabTransitionSpec = (slideInVertically(animationSpec = tween(durationMillis = 220, delayMillis = 90))
            + fadeIn(animationSpec = tween(220, delayMillis = 90))).togetherWith(
        slideOutVertically(animationSpec = tween(durationMillis = 90))
                + fadeOut(tween(durationMillis = 90))
    ).using(SizeTransform(clip = false))

    CreateFloatingActionButton(
        imageVector = Icons.Filled.AddBox,
        modifier = modifier,
        customIcon = {
            /**
             * There are two possible content for the FAB icon: The default icon or the
             * icon in the expanded version. We use [AnimatedContent] to animate Icons when the
             * user triggers the fab.
             *
             * There are two versions of the icon: is list selection [menuIsExpanded] is [true] or [false].
             */
            if (hasSingleAction) {
                //showing a specific create icon for single create action
                CreateItemFabIcon(false)
            } else {
                //using the plus icon for multiple create actions
                AnimatedContent(
                    targetState = menuIsExpanded,
                    transitionSpec = { fabTransitionSpec },
                    label = "Create FAB",
                ) {
                    CreateItemFabIcon(it)
                }
            }
        },
        onClick = {
            if (hasSingleAction) {
                // Safe to take first here because hasSingleAction guarantees exactly one element.
                onActionClick(createActions.first().path)
            } else {
                setMenuExpanded(!menuIsExpanded)
            }
        },
        testTag = "Create FAB",
    )

    // Menu only for two or more actions, matching the toggle branch; with none, the button toggles
    // a state that nothing shows.
    if (createActions.size > 1) {
        CreateItemMenu(
            actions = createActions,
            isExpanded = menuIsExpanded,
            onActionClick = onActionClick
        )
    }
}
