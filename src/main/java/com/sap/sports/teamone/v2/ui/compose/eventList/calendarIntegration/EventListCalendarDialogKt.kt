/*
 * Shows a calendar dialog while visible is true and supplies the dialog's surface content.
 * EventListCalendarDialog folds the change flags of its parameters into $dirty, swaps in a default
 * dismiss lambda when bit 4 of $changed1 is set, and hands dismiss and a content lambda to c_2.a.
 * EventListCalendarDialogContent draws its content inside f_2.d with elevation 16.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.calendarIntegration

import androidx.compose.foundation.layout.W
import androidx.compose.foundation.layout.h
import androidx.compose.material.f_2
import androidx.compose.runtime.i_2
import androidx.compose.runtime.m_2
import androidx.compose.ui.graphics.H_2
import androidx.compose.ui.n_2
import androidx.compose.ui.window.k_2
import u.e_2

/**
 * Built once by the errorBitmap$2 initializer on first access, then cached; Kotlin's default lazy
 * mode synchronizes that first build.
 */
@JvmField
val errorBitmapDelegate = lazy(`EventListCalendarDialogKt$errorBitmap$2`.INSTANCE)

fun EventListCalendarDialog(
    visible: Boolean,
    openCalendar: () -> Unit,
    onDismiss: (() -> Unit)?,
    composer: i_2,
    `$changed`: Int,
    `$changed1`: Int
) {
    var finalOnDismiss = onDismiss
    val composerImpl = composer as m_2
    composerImpl.S(1909583303)
    // Holds three 3-bit fields: bits 1-3 for visible, bits 4-6 for openCalendar and bits 7-9 for
    // onDismiss.
    var `$dirty`: Int
    if ((`$changed1` and 1) != 0) {
        `$dirty` = `$changed` or 6
    } else if ((`$changed` and 14) == 0) {
        `$dirty` = (if (composerImpl.g(visible)) 4 else 2) or `$changed`
    } else {
        `$dirty` = `$changed`
    }
    if ((`$changed1` and 2) != 0) {
        `$dirty` = `$dirty` or 48
    } else if ((`$changed` and 112) == 0) {
        `$dirty` = `$dirty` or (if (composerImpl.h(openCalendar)) 32 else 16)
    }
    val onDismissDefaulted = `$changed1` and 4
    if (onDismissDefaulted != 0) {
        `$dirty` = `$dirty` or 384
    } else if ((`$changed` and 896) == 0) {
        `$dirty` = `$dirty` or (if (composerImpl.h(finalOnDismiss)) 256 else 128)
    }
    // Under mask 731, matching 146 (2 + 16 + 128) needs each field's low bit set, its high bit
    // clear and bit 0 clear; for example, $changed = 0 with g and h all returning false gives
    // exactly 146.
    if ((`$dirty` and 731) == 146 && composerImpl.x()) {
        composerImpl.L()
    } else {
        if (onDismissDefaulted != 0) {
            finalOnDismiss = `EventListCalendarDialogKt$EventListCalendarDialog$1`.INSTANCE
        }
        val dismiss = finalOnDismiss
        // When hidden, the code registers a lambda with the same arguments and returns, so no
        // dialog is emitted.
        if (!visible) {
            val hiddenScope = composerImpl.r()
            if (hiddenScope != null) {
                hiddenScope.d = `EventListCalendarDialogKt$EventListCalendarDialog$2`(visible, openCalendar, dismiss, `$changed`, `$changed1`)
                return
            }
            return
        }
        androidx.compose.ui.window.c_2.a(
            dismiss,
            k_2(true, true, false),
            androidx.compose.runtime.internal.b_2.b(
                -176760034,
                `EventListCalendarDialogKt$EventListCalendarDialog$3`(dismiss, openCalendar),
                composerImpl,
            ),
            composerImpl,
            ((`$dirty` shr 6) and 14) or 432,
            0,
        )
        finalOnDismiss = dismiss
    }
    val endRestartGroup = composerImpl.r()
    if (endRestartGroup != null) {
        endRestartGroup.d = `EventListCalendarDialogKt$EventListCalendarDialog$4`(visible, openCalendar, finalOnDismiss, `$changed`, `$changed1`)
    }
}

fun EventListCalendarDialogContent(
    onDismiss: () -> Unit,
    errorBitmap: H_2,
    openCalendar: () -> Unit,
    modifier: n_2?,
    `$composer`: i_2,
    `$changed`: Int,
    `$default`: Int
) {
    val composerImpl = `$composer` as m_2
    composerImpl.S(896717631)
    // If bit 8 of $default is clear and the modifier is null, the !! below throws
    // NullPointerException.
    val contentModifier: n_2? = if ((`$default` and 8) != 0) {
        androidx.compose.ui.k_2.a
    } else {
        modifier
    }
    val shape = e_2.a(12)
    val elevation = 16f
    val surfaceModifier = contentModifier!!.h(W.a)
    f_2.d(
        h.l(surfaceModifier, elevation),
        shape,
        0L,
        null,
        elevation,
        androidx.compose.runtime.internal.b_2.b(
            -1188318366,
            `EventListCalendarDialogKt$EventListCalendarDialogContent$1`(errorBitmap, openCalendar, onDismiss),
            composerImpl,
        ),
        composerImpl,
        1769472,
        28,
    )
    val endRestartGroup = composerImpl.r()
    if (endRestartGroup != null) {
        // Passes the original $default, so a defaulted modifier is chosen again when this runs a
        // second time.
        endRestartGroup.d = `EventListCalendarDialogKt$EventListCalendarDialogContent$2`(onDismiss, errorBitmap, openCalendar, contentModifier, `$changed`, `$default`)
    }
}
