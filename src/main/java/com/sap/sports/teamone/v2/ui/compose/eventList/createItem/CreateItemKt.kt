/*
 * Draws a round create button in the bottom-end corner, with an optional menu of event-list
 * actions above it. createItemControl fills the screen with a ConstraintLayout, pins the button to
 * the corner and anchors the menu just above it. With one action the button runs that action
 * directly. With two or more it toggles the menu through setExpanded, and the menu rows fade in.
 * The caller owns the expanded state: these composables only read isLayered or menuExpanded and
 * report changes through the callbacks.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.createItem

import com.sap.sports.teamone.R
import android.os.Build

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.FloatingActionButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout

import com.sap.sports.teamone.v2.ui.compose.reusable.iconFontFamily

import app.util2.IconFactory
import com.sap.sports.teamone.v2.actions.EventListAction

@Composable
fun createItemControl(
    actions: List<EventListAction>,
    isLayered: Boolean,
    setExpanded: (Boolean) -> Unit,
    onActionClick: (EventListAction) -> Unit,
) {
    // An empty list draws nothing, so neither the button nor the tinted, tappable backdrop
    // appears.
    if (actions.isEmpty()) return

    // Starts as a bare Modifier, so the full-screen layout only gets a tint and a tap handler
    // while the menu is open.
    var modifier: Modifier = Modifier
    if (isLayered) {
        // Below Android 12 the open menu tints the screen behind it
        val tintColor = if (isLayered && Build.VERSION.SDK_INT < Build.VERSION_CODES.S)
            // From Android 12 on, the backdrop is transparent but still collapses the menu when
            // tapped.
            colorResource(R.color.scrim)
        else
            Color.Transparent

        // Tapping outside the open menu collapses it
        modifier = modifier
            .background(tintColor, RectangleShape)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null
            ) { setExpanded(false) }
    }

    // The caller's size is ignored: the layout always fills the available space so that the
    // backdrop can cover the screen.
    ConstraintLayout(
        modifier = Modifier.fillMaxSize().then(modifier)
    ) {
        val (menu, fab) = createRefs()

        createItemFab(
            modifier = Modifier.constrainAs(fab) {
                // Pins the button to the bottom-end corner of the full-screen layout.
                end.linkTo(parent.end)
                bottom.linkTo(parent.bottom)
            },
            createActions = actions,
            menuExpanded = isLayered,
            setMenuExpanded = setExpanded,
            onActionClick = onActionClick,
        )

        createItemMenu(
            modifier = Modifier.constrainAs(menu) {
                // The menu's end edge lines up with the button's end edge, and its bottom sits on
                // the button's top, so the menu grows upward from the button.
                end.linkTo(fab.end)
                bottom.linkTo(fab.top)
            },
            actions = actions,
            menuExpanded = isLayered,
            onActionClick = onActionClick,
        )
    }
}

@Composable
fun createItemFab(
    modifier: Modifier = Modifier,
    createActions: List<EventListAction>,
    menuExpanded: Boolean,
    setMenuExpanded: (Boolean) -> Unit,
    onActionClick: (EventListAction) -> Unit
) {
    if (createActions.isEmpty()) return
    // Decides what a tap does. A single action is launched at once, and anything more opens or
    // closes the menu.
    val isSingleAction = createActions.size == 1

    // Remembered so that recompositions reuse the same 300 ms crossfade between the add and close
    // icons.
    val iconTransform = remember {
        ContentTransform(
            fadeIn(animationSpec = tween(durationMillis = 300)),
            fadeOut(animationSpec = tween(durationMillis = 300))
        )
    }

    // The toggle reads the current menuExpanded value, so each tap flips whatever state the caller
    // last passed in.
    FloatingActionButton(
        onClick = {
            if (isSingleAction) onActionClick(
                createActions.first()
            ) else setMenuExpanded(!menuExpanded)
        },
        modifier = modifier,
        shape = CircleShape,
        backgroundColor = colorResource(R.color.fab_background),
    ) {
        AnimatedContent(
            targetState = menuExpanded,
            transitionSpec = { iconTransform },
        ) { expanded ->
            // A single action is opened directly, so its icon never turns into "close"
            createItemFabIcon(isExpanded = !isSingleAction && expanded)
        }
    }
}

@Composable
fun createItemMenu(
    modifier: Modifier = Modifier,
    actions: List<EventListAction>,
    menuExpanded: Boolean,
    onActionClick: (EventListAction) -> Unit,
) {
    // Returns for fewer than two actions. In that case the button launches the lone action itself,
    // so no menu is needed.
    if (actions.isEmpty() || actions.size < 2) return

    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.End,
    ) {
        // Only show the sub-menu if there are at least 2 actions
        AnimatedVisibility(
            visible = menuExpanded,
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            Column(
                horizontalAlignment = Alignment.End
            ) {
                // One row for each action, stacked top to bottom in list order and aligned to the
                // end edge.
                actions.forEach { action ->
                    createItemMenuItem(
                        actionTitle = action.text,
                        // file name after the last '/', or the whole url if there is none
                        symbolName = action.iconUrl.let { url ->
                            val start = url.lastIndexOf('/') + 1
                            // For "img/icon-x", start is 4, so the name becomes "icon-x". With no
                            // '/', start is 0, and with a trailing '/', start equals the length;
                            // either way the whole string is used.
                            if (start > 0 && start < url.length) url.substring(start) else url
                        },
                        openIntent = { onActionClick(action) },
                    )
                }
            }
        }
    }
}

@Composable
fun createItemMenuItem(
    modifier: Modifier = Modifier,
    actionTitle: String,
    symbolName: String,
    openIntent: () -> Unit,
) {
    // The whole row, both title and icon, is one ripple-indicated tap target that runs openIntent.
    Row(
        modifier = modifier
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = ripple(),
                onClick = { openIntent() }
            ),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // leading text for the action
        Text(
            text = actionTitle,
            modifier = Modifier.padding(end = 10.dp),
            color = colorResource(R.color.fab_background),
            style = MaterialTheme.typography.body2,
        )

        // Icon as the trailing element
        Box(
            modifier = Modifier
                .size(38.dp)
                .background(colorResource(R.color.fab_background), CircleShape),
            contentAlignment = Alignment.Center
        ) {
            // If the lookup for the symbol name yields the NUL character string, the add glyph is
            // shown in its place, so the circle is never blank.
            Text(
                text = IconFactory.getIconChar(symbolName).takeIf { it != "\u0000" } ?: IconFactory.getIconChar(
                    "icon-add"
                ),
                color = colorResource(R.color.fab_content),
                fontFamily = iconFontFamily(),
                style = MaterialTheme.typography.h6,
            )
        }
    }
}

// FAB Icon
@Composable
fun createItemFabIcon(isExpanded: Boolean) {
    // Shows the decline glyph while the menu is expanded and the add glyph otherwise. The
    // AnimatedContent in createItemFab crossfades between the two.
    val iconSymbol = IconFactory.getIconChar(
        if (isExpanded) "icon-decline" else "icon-add"
    )

    Text(
        text = iconSymbol,
        color = colorResource(R.color.fab_content),
        fontFamily = iconFontFamily(),
        style = MaterialTheme.typography.h5,
    )
}
