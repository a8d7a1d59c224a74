/*
 * Supplies a cached sports font and the app's standard text button. getSportsFont builds a
 * one-entry font family from the app assets on first use and keeps it in a top-level lateinit.
 * Button works out which arguments are defaulted or changed, may skip drawing via L(), and
 * otherwise fills in defaults and draws a rounded button holding ButtonContent. It then leaves a
 * ButtonRebuild in the scope.
 */
package com.sap.sports.teamone.v2.ui.compose.reusable

import android.content.Context
import androidx.compose.foundation.layout.W
import androidx.compose.material.l_2
import androidx.compose.runtime.i_2
import androidx.compose.runtime.m_2
import androidx.compose.ui.k_2
import androidx.compose.ui.n_2
import androidx.compose.ui.platform.H_2
import androidx.compose.ui.text.font.D_2
import androidx.compose.ui.text.font.j_2
import androidx.compose.ui.text.font.o_2
import androidx.compose.ui.text.font.x_2
import colors.ColorResources
import com.sap.sports.teamone.R
import shapes.RoundedShapes

/**
 * Reading this before getSportsFont has run throws, as with any unset lateinit.
 */
lateinit var sportsFont: o_2

fun getSportsFont(composer: i_2): androidx.compose.ui.text.font.l_2 {
    val impl = composer as m_2
    impl.Q(2009261211)
    // Only the first call builds the family; later calls return the cached instance.
    if (!::sportsFont.isInitialized) {
        val assets = (impl.k(H_2.b) as Context).assets
        val weight = x_2.B
        val settings = D_2.a(weight, 0)
        sportsFont = o_2(
            listOf<j_2>(androidx.compose.ui.text.font.a_2(assets, weight, settings))
        )
    }
    val font = sportsFont
    impl.p(false)
    return font
}

/** Text button with an optional square icon. */
fun Button(
    modifier: n_2?,
    text: String,
    iconId: Int?,
    action: () -> Unit,
    minSize: Float,
    composer: i_2,
    changedFlags: Int,
    defaultFlags: Int,
) {
    val impl = composer as m_2
    impl.S(-1916158937)
    // bit masks of arguments that are defaulted or changed since the last composition
    val modifierDefault = defaultFlags and 1
    var currentModifier = modifier
    // Each argument owns a three-bit slot in dirty (modifier bits 1-3, text 4-6, icon 7-9, action
    // 10-12, minimum size 13-15). A defaulted argument sets the lower two bits of its slot;
    // otherwise, if the caller left the slot empty, the composer check picks one of two values.
    var dirty = when {
        modifierDefault != 0 -> changedFlags or 6
        (changedFlags and 0xe) == 0 -> (if (impl.f(modifier)) 4 else 2) or changedFlags
        else -> changedFlags
    }
    if ((defaultFlags and 2) != 0) {
        dirty = dirty or 0x30
    } else if ((changedFlags and 0x70) == 0) {
        dirty = dirty or (if (impl.f(text)) 32 else 16)
    }
    val iconDefault = defaultFlags and 4
    var currentIconId = iconId
    if (iconDefault != 0) {
        dirty = dirty or 0x180
    } else if ((changedFlags and 0x380) == 0) {
        dirty = dirty or (if (impl.f(iconId)) 256 else 128)
    }
    if ((defaultFlags and 8) != 0) {
        dirty = dirty or 0xc00
    } else if ((changedFlags and 0x1c00) == 0) {
        dirty = dirty or (if (impl.h(action)) 2048 else 1024)
    }
    val minSizeDefault = defaultFlags and 0x10
    var currentMinSize = minSize
    if (minSizeDefault != 0) {
        dirty = dirty or 0x6000
    } else if ((0xe000 and changedFlags) == 0) {
        dirty = dirty or (if (impl.c(minSize)) 16384 else 8192)
    }
    // Example: changedFlags 0 and defaultFlags 0b10101, with f and h returning false, give dirty
    // 6|16|0x180|1024|0x6000 = 26006. Since 26006 and 0xb6db = 9362, x() alone decides whether
    // drawing is skipped.
    if ((0xb6db and dirty) == 9362 && impl.x()) {
        impl.L()
    } else {
        if (modifierDefault != 0) {
            currentModifier = k_2.a
        }
        if (iconDefault != 0) {
            currentIconId = null
        }
        if (minSizeDefault != 0) {
            currentMinSize = VideoJsonParser.defaultMinSize
        }
        val sizedModifier = W.b(currentModifier, currentMinSize, 0.0f, 2)
        val shape = RoundedShapes.rounded(20)
        val defaultMinSize = VideoJsonParser.defaultMinSize
        impl.Q(2116396255)
        val contentPadding = l_2.a
        val colors = l_2.a(
            ColorResources.colorResource(impl, R.color.colorAccent),
            ColorResources.colorResource(impl, R.color.colorPrimary),
            impl,
            0,
            12
        )
        impl.p(false)
        // Only the action slot is forwarded: (dirty shr 9) and 0xe shifts bits 10-12 down to bits
        // 1-3, so a dirty value of 2048 becomes 4.
        androidx.compose.material.f_2.j(
            action,
            sizedModifier,
            null,
            shape,
            null,
            colors,
            null,
            androidx.compose.runtime.internal.b_2.b(
                1902026137,
                ButtonContent(
                    iconId = currentIconId,
                    text = text
                ),
                impl
            ),
            impl,
            ((dirty shr 9) and 0xe) or 0x30000000,
            348
        )
    }
    // This runs on both paths; the stored ButtonRebuild keeps the resolved values but the original
    // flag words.
    val scope = impl.r()
    if (scope != null) {
        scope.d = ButtonRebuild(currentModifier, text, currentIconId, action, currentMinSize, changedFlags, defaultFlags)
    }
}
