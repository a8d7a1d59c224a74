/*
 * Builds the Health Connect activation control: a rounded card whose content is a row with a title
 * text and a switch. ActivateHealthConnectControlContent draws the card and passes it a new
 * ActivateHealthConnectControlRow with the same text color, active flag and click callback. The
 * row sets up its layout node, then emits the title and the switch. The switch gets an
 * ActivateHealthConnectControlCheckedChange that is remembered in its slot and rebuilt only when
 * onClick changes. The switch shows active, and toggling it in either direction just calls
 * onClick, so any new state has to come back in through active.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.healthConnect

import androidx.compose.foundation.layout.S_2
import androidx.compose.foundation.layout.U_2
import androidx.compose.foundation.layout.W
import androidx.compose.foundation.layout.g_2
import androidx.compose.foundation.layout.h
import androidx.compose.material.p0_2
import androidx.compose.material.r0_2
import androidx.compose.material.s0
import androidx.compose.material.t0_2
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.c_2
import androidx.compose.runtime.internal.b_2
import androidx.compose.ui.Modifier
import colors.ColorResources
import helpers.ErrorLogger
import shapes.CornerShapes
import strings.PlatformHolder

/**
 * Card that wraps the Health Connect activation row.
 */
private class ActivateHealthConnectControlContent(
    private val textColor: Long,
    private val active: Boolean,
    private val onClick: () -> Unit,
) : (Composer, Int) -> Unit {
    /**
     * Either skips the whole group or draws the card with all of its content.
     */
    override fun invoke(
        composer: Composer,
        changed: Int,
    ) {
        // Skipping needs both the masked flags to equal 2 and the composer to report skipping. For
        // example, changed = 6 gives 6 and 0xb = 2, so it may skip, while changed = 3 stays 3 and
        // always draws.
        if ((changed and 0xb) == 2) {
            val composerImpl = composer as ComposerImpl
            if (composerImpl.skipping) {
                composerImpl.skipToGroupEnd()
                return
            }
        }
        // The content lambda holds a row built from the same three constructor values, so the card
        // has nothing of its own to pass down.
        androidx.compose.material.f_2.d(
            null,
            CornerShapes.roundedShape(12),
            ColorResources.colorResource(composer, 2131099832),
            null,
            2f,
            b_2.b(
                668026853,
                ActivateHealthConnectControlRow(textColor, active, onClick),
                composer,
            ),
            composer,
            1769472,
            25,
        )
    }
}

/**
 * Row with the integration title and the activation switch.
 */
private class ActivateHealthConnectControlRow(
    private val textColor: Long,
    private val active: Boolean,
    private val onClick: () -> Unit,
) : (Composer, Int) -> Unit {
    /**
     * Runs the same skip check as the card, then builds the row node and its two children in a
     * fixed order.
     */
    override fun invoke(
        composer: Composer,
        changed: Int,
    ) {
        if ((changed and 0xb) == 2) {
            val composerImpl = composer as ComposerImpl
            if (composerImpl.skipping) {
                composerImpl.skipToGroupEnd()
                return
            }
        }
        // The same value sets the row's first padding and the title's end-side padding below, so
        // changing it moves both.
        val horizontalPadding = 10f
        val rowModifier = h.m(W.a, horizontalPadding, 8f)
        val measurePolicy = S_2.a(g_2.e, androidx.compose.ui.a_2.z, composer, 54)
        val composerImpl = composer as ComposerImpl
        // Both values are read before the node is started, so they describe this position in the
        // composition.
        val compoundKeyHash = composerImpl.compoundKeyHash
        val localMap = composerImpl.currentCompositionLocalMap
        val materializedModifier = androidx.compose.ui.j_2.c(composer, rowModifier)
        val nodeFactory = androidx.compose.ui.node.g_2.b
        composerImpl.startReusableNode()
        // Inserting means there is no node here yet, so one is created; otherwise the existing
        // node is reused.
        if (composerImpl.inserting) {
            composerImpl.createNode(nodeFactory)
        } else {
            composerImpl.useNode()
        }
        c_2.R(androidx.compose.ui.node.g_2.e, composer, measurePolicy)
        c_2.R(androidx.compose.ui.node.g_2.d, composer, localMap)
        val setCompositeKeyHash = androidx.compose.ui.node.g_2.f
        // The key hash is written on first insert, or when the remembered value differs from the
        // current hash; otherwise the stored one is still valid.
        if (composerImpl.inserting || composerImpl.rememberedValue() != compoundKeyHash) {
            ErrorLogger.updateCompositeKeyHash(compoundKeyHash, composerImpl, compoundKeyHash, setCompositeKeyHash)
        }
        c_2.R(androidx.compose.ui.node.g_2.c, composer, materializedModifier)
        // The title text comes from a string resource, so it follows the device language.
        val healthConnectIntegrationTitle = PlatformHolder.stringResource(composer, 2131951912)
        val titleModifier = h.p(U_2.a(Modifier, 1.0f), 0.0f, 0.0f, horizontalPadding, 0.0f, 11)
        // The text style is read from a composition local at this point, so it follows whatever
        // value is provided above this composable.
        val style = ((composer as ComposerImpl).consume(t0_2.b) as s0).i
        // Only the title, its modifier, textColor and the style vary here; every other argument is
        // fixed.
        r0_2.b(
            healthConnectIntegrationTitle,
            titleModifier,
            textColor,
            0L,
            null,
            null,
            null,
            0L,
            null,
            androidx.compose.ui.text.style.f_2(5),
            0L,
            2,
            false,
            1,
            0,
            null,
            style,
            composer,
            0,
            3120,
            54776,
        )
        composerImpl.Q(-1857412461)
        // On first composition rememberedValue returns Composer.Empty, so a callback is created
        // and stored. Later passes reuse it unless onClick changed, so the switch keeps the same
        // lambda instance across recompositions.
        val onClickChanged = composerImpl.changed(onClick)
        var onCheckedChange = composerImpl.rememberedValue()
        if (onClickChanged || onCheckedChange == Composer.Empty) {
            onCheckedChange = ActivateHealthConnectControlCheckedChange(onClick)
            composerImpl.updateRememberedValue(onCheckedChange)
        }
        // The slot holds the callback stored just above, so it is cast back to the Boolean
        // callback type.
        @Suppress("UNCHECKED_CAST")
        val checkedChangeAction = onCheckedChange as (Boolean) -> Unit
        composerImpl.p(false)
        // The switch's checked state is taken straight from active, and its colors are built from
        // a color resource.
        p0_2.a(
            active,
            checkedChangeAction,
            null,
            false,
            null,
            androidx.compose.material.f_2.u(
                ColorResources.colorResource(composer, 2131100539),
                composer,
                1015,
            ),
            composer,
            0,
            28,
        )
        composerImpl.p(true)
    }
}

/**
 * Switch callback; any change of the checked state triggers the click action.
 */
private class ActivateHealthConnectControlCheckedChange(
    private val onClick: () -> Unit,
) : (Boolean) -> Unit {
    /**
     * The checked argument is ignored, so switching on and switching off both run the same
     * onClick.
     */
    override fun invoke(checked: Boolean) {
        onClick()
    }
}
