/*
 * Draws the body of the list entry shown while calendar integration is off. It emits a bold info
 * text, a helper text and a box holding an image. Then, depending on showNoPermissionInfo, it
 * emits either the EventListNoCalendarPermission notice or an explanatory text, two nested boxes
 * holding synchronizeCalendarControl and two further texts. The image choice and the branch read
 * the same field, so they always agree. The sync control gets an
 * EventListNoCalendarIntegrationActivateAction, which is built again only when f reports a changed
 * callback or G() returns h.a.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.calendarIntegration

import functions.ComposableFunction3
import functions.DayClickListener
import functions.UnitAction
import composition.ErrorLogger
import androidx.compose.foundation.d_2
import androidx.compose.foundation.layout.W
import androidx.compose.foundation.layout.h
import androidx.compose.foundation.layout.l_2
import androidx.compose.material.r0_2
import androidx.compose.material.s0
import androidx.compose.material.t0_2
import androidx.compose.runtime.i_2
import androidx.compose.runtime.m_2
import androidx.compose.ui.k_2
import androidx.compose.ui.text.font.x_2
import colors.ColorResources
import com.sap.sports.teamone.v2.eventList.enums.EventListPermissionState
import com.sap.sports.teamone.v2.ui.compose.account.synchronizeCalendarControl
import images.PainterResources
import kotlin.jvm.internal.Lambda
import strings.StringResources

/**
 * showNoPermissionInfo picks the branch. setPermissionState and activateCalendarIntegration are
 * only handed on to the permission notice or to the activation action.
 */
internal class EventListNoCalendarIntegrationItem(
    private val showNoPermissionInfo: Boolean,
    private val setPermissionState: DayClickListener<EventListPermissionState, Unit>,
    private val activateCalendarIntegration: UnitAction<Unit>,
) : Lambda<Unit>(3), ComposableFunction3<androidx.compose.foundation.lazy.b_2, i_2, Int, Unit> {
    /**
     * The item scope argument is never read; the output depends on the fields, the composer and
     * changed.
     */
    override fun invoke(item: androidx.compose.foundation.lazy.b_2, composer: i_2, changed: Int) {
        // Skip recomposition when the inputs are unchanged and skipping is allowed
        if ((changed and 0x51) == 16) {
            // The mask 0x51 keeps bits 0, 4 and 6, so only a value with bit 4 set and bits 0 and 6
            // clear gets here. For example, changed 0x10 gets here, while 0x11 masks to 0x11 and
            // draws everything.
            val skippingComposer = composer as m_2
            // If x() returns false, the method falls through and draws as usual despite the
            // matching flags.
            if (skippingComposer.x()) {
                skippingComposer.L()
                return
            }
        }
        val info = StringResources.stringResource(composer, 2131951643)
        val typography = t0_2.b
        val composerImpl = composer as m_2
        // The first text takes field e of the typography value read through k; every later text
        // takes field i.
        val textStyle = (composerImpl.k(typography) as s0).e
        val infoColor = ColorResources.colorResource(composer, 2131099673)
        val bold = x_2.D
        val modifierCompanion = k_2.a
        val fillMaxWidth = W.a
        // largeSpacing 24 and smallSpacing 12 are reused for padding across the whole item, so
        // changing them moves every gap.
        val largeSpacing = 24f
        val modifier = h.p(fillMaxWidth, 0f, 36f, 0f, largeSpacing, 5)
        val infoTextAlignment = androidx.compose.ui.text.style.f_2(3)
        // Only this text passes bold and infoTextAlignment; the other texts pass null for both
        // arguments.
        r0_2.b(
            info,
            modifier,
            infoColor,
            0L,
            null,
            bold,
            null,
            0L,
            null,
            infoTextAlignment,
            0L,
            0,
            false,
            0,
            0,
            null,
            textStyle,
            composer,
            196656,
            0,
            64984
        )
        // The helper text and every later body text share the colour id 2131099822.
        val helper = StringResources.stringResource(composer, 2131951808)
        val textStyle2 = (composerImpl.k(typography) as s0).i
        val helperColor = ColorResources.colorResource(composer, 2131099822)
        val smallSpacing = 12f
        val modifier2 = h.p(fillMaxWidth, 0f, 0f, 0f, smallSpacing, 7)
        r0_2.b(
            helper,
            modifier2,
            helperColor,
            0L,
            null,
            null,
            null,
            0L,
            null,
            null,
            0L,
            0,
            false,
            0,
            0,
            null,
            textStyle2,
            composer,
            48,
            0,
            65528
        )
        val iconAlignment = androidx.compose.ui.a_2.r
        val showInfo = showNoPermissionInfo
        // The same emission steps, from U() through the R call for the modifier, repeat for each
        // of the three boxes in this method. Each box uses its own alignment, key hash, local map
        // and modifier.
        val measurePolicy = l_2.e(iconAlignment, false)
        val compositeKeyHash = composerImpl.P
        val localMap = composerImpl.m()
        val materializedModifier = androidx.compose.ui.j_2.c(composer, fillMaxWidth)
        val createNode = androidx.compose.ui.node.g_2.b
        val applier = composerImpl.a
        composerImpl.U()
        if (composerImpl.O) {
            composerImpl.l(createNode)
        } else {
            composerImpl.d0()
        }
        val setMeasurePolicy = androidx.compose.ui.node.g_2.e
        androidx.compose.runtime.c_2.R(setMeasurePolicy, composer, measurePolicy)
        val setLocalMap = androidx.compose.ui.node.g_2.d
        androidx.compose.runtime.c_2.R(setLocalMap, composer, localMap)
        val setCompositeKeyHash = androidx.compose.ui.node.g_2.f
        if (composerImpl.O || composerImpl.G() != compositeKeyHash) {
            ErrorLogger.updateCompositeKeyHash(compositeKeyHash, composerImpl, compositeKeyHash, setCompositeKeyHash)
        }
        val setModifier = androidx.compose.ui.node.g_2.c
        androidx.compose.runtime.c_2.R(setModifier, composer, materializedModifier)
        // The image id depends on showInfo: true selects 2131230973 and false selects 2131230975.
        d_2.c(
            PainterResources.painterResource(when (showInfo) {
                true -> 2131230973
                else -> 2131230975
            }, composer, 0),
            "",
            null,
            null,
            null,
            0.0f,
            null,
            composer,
            56,
            124
        )
        // This p(true) pairs with the U() above, so the image is the only content emitted between
        // them.
        composerImpl.p(true)
        // This reads the same field as showInfo, so the permission notice always comes with image
        // 2131230973 and the texts always come with 2131230975.
        if (showNoPermissionInfo) {
            // Each branch is bracketed by Q with its own constant and a closing p(false); keep
            // that pairing when adding content.
            composerImpl.Q(1570790718)
            // Only setPermissionState is handed on here; activateCalendarIntegration goes unused
            // in this branch.
            EventListNoCalendarPermission(h.p(modifierCompanion, 0f, 10f, 0f, 0f, 13), setPermissionState, composer, 6, 0)
            composerImpl.p(false)
        } else {
            // This branch shows an explanatory text, two nested boxes around the sync control and
            // two more texts, all padded with the shared spacings.
            composerImpl.Q(1570790884)
            val firstInfoBody = StringResources.stringResource(composer, 2131951813)
            val textStyle3 = (composerImpl.k(typography) as s0).i
            val firstInfoBodyColor = ColorResources.colorResource(composer, 2131099822)
            val modifier3 = h.p(fillMaxWidth, 0f, smallSpacing, 0f, largeSpacing, 5)
            r0_2.b(
                firstInfoBody,
                modifier3,
                firstInfoBodyColor,
                0L,
                null,
                null,
                null,
                0L,
                null,
                null,
                0L,
                0,
                false,
                0,
                0,
                null,
                textStyle3,
                composer,
                0,
                0,
                65528
            )
            // The outer box uses a_2.b with modifierCompanion; the inner one uses a_2.a with a
            // padding of largeSpacing.
            val controlAlignment = androidx.compose.ui.a_2.b
            val measurePolicy2 = l_2.e(controlAlignment, false)
            val compositeKeyHash2 = composerImpl.P
            val localMap2 = composerImpl.m()
            val modifierMaterialized = androidx.compose.ui.j_2.c(composer, modifierCompanion)
            composerImpl.U()
            if (composerImpl.O) {
                composerImpl.l(createNode)
            } else {
                composerImpl.d0()
            }
            androidx.compose.runtime.c_2.R(setMeasurePolicy, composer, measurePolicy2)
            androidx.compose.runtime.c_2.R(setLocalMap, composer, localMap2)
            if (composerImpl.O || composerImpl.G() != compositeKeyHash2) {
                ErrorLogger.updateCompositeKeyHash(compositeKeyHash2, composerImpl, compositeKeyHash2, setCompositeKeyHash)
            }
            androidx.compose.runtime.c_2.R(setModifier, composer, modifierMaterialized)
            val paddedModifier = h.p(modifierCompanion, 0f, 0f, 0f, largeSpacing, 7)
            val innerMeasurePolicy = l_2.e(androidx.compose.ui.a_2.a, false)
            val innerKeyHash = composerImpl.P
            val innerLocalMap = composerImpl.m()
            val innerMaterialized = androidx.compose.ui.j_2.c(composer, paddedModifier)
            composerImpl.U()
            if (composerImpl.O) {
                composerImpl.l(createNode)
            } else {
                composerImpl.d0()
            }
            androidx.compose.runtime.c_2.R(setMeasurePolicy, composer, innerMeasurePolicy)
            androidx.compose.runtime.c_2.R(setLocalMap, composer, innerLocalMap)
            if (composerImpl.O || composerImpl.G() != innerKeyHash) {
                ErrorLogger.updateCompositeKeyHash(innerKeyHash, composerImpl, innerKeyHash, setCompositeKeyHash)
            }
            androidx.compose.runtime.c_2.R(setModifier, composer, innerMaterialized)
            composerImpl.Q(-138965837)
            // Booleans combined with or are not short-circuited, so f runs for both callbacks on
            // every pass.
            val changedInvalid = composerImpl.f(setPermissionState) or composerImpl.f(activateCalendarIntegration)
            var nextSlot = composerImpl.G()
            // Remember the activation action as long as its captured callbacks are unchanged
            if (changedInvalid || nextSlot === androidx.compose.runtime.h.a) {
                // For example, with an unchanged setPermissionState but a new
                // activateCalendarIntegration, changedInvalid is true, so a fresh action is built
                // and stored with a0.
                nextSlot = EventListNoCalendarIntegrationActivateAction(setPermissionState, activateCalendarIntegration)
                composerImpl.a0(nextSlot)
            }
            // nextSlot is either the action just built or the value G() returned, which the cast
            // takes to be an action stored on an earlier pass.
            val onActivate = nextSlot as UnitAction<Unit>
            // This p(false) pairs with Q(-138965837) above.
            composerImpl.p(false)
            // When the control calls onActivate, the action checks the permission at that moment
            // and either sets REQUEST or activates.
            synchronizeCalendarControl(false, onActivate, composer, 6)
            // These two p(true) calls pair with the U() calls of the inner box and then the outer
            // box.
            composerImpl.p(true)
            composerImpl.p(true)
            // The last two texts share style field i, colour id and padding, and differ only in
            // their string ids.
            val form = StringResources.stringResource(composer, 2131951814)
            val textStyle4 = (composerImpl.k(typography) as s0).i
            val formBodyColor = ColorResources.colorResource(composer, 2131099822)
            val modifierPadding = h.p(fillMaxWidth, 0f, 0f, 0f, largeSpacing, 7)
            r0_2.b(
                form,
                modifierPadding,
                formBodyColor,
                0L,
                null,
                null,
                null,
                0L,
                null,
                null,
                0L,
                0,
                false,
                0,
                0,
                null,
                textStyle4,
                composer,
                48,
                0,
                65528
            )
            val form2 = StringResources.stringResource(composer, 2131951809)
            val textStyle5 = (composerImpl.k(typography) as s0).i
            val form2BodyColor = ColorResources.colorResource(composer, 2131099822)
            val modifierPadding2 = h.p(fillMaxWidth, 0f, 0f, 0f, largeSpacing, 7)
            r0_2.b(
                form2,
                modifierPadding2,
                form2BodyColor,
                0L,
                null,
                null,
                null,
                0L,
                null,
                null,
                0L,
                0,
                false,
                0,
                0,
                null,
                textStyle5,
                composer,
                48,
                0,
                65528
            )
            // This p(false) pairs with Q(1570790884) at the start of the branch.
            composerImpl.p(false)
        }
    }
}
