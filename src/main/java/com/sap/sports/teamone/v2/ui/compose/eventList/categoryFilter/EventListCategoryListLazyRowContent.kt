/*
 * Renders the lazy row of category filters: invoke keeps only the categories whose selected state
 * is true and registers that many items with the lazy row. For each index it builds item content
 * from a text label and an icon box. It passes the selected and enabled flags, a click action and
 * both color sets to material3.b_2.a, then adds an 8-unit spacer. The click action and the icon's
 * layout node are kept across passes through values held by the composer.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.categoryFilter

import androidx.compose.foundation.BorderModifierNodeElement
import androidx.compose.foundation.layout.W
import androidx.compose.foundation.layout.o_2
import androidx.compose.foundation.lazy.l_2
import androidx.compose.material.s0
import androidx.compose.material.t0_2
import androidx.compose.material3.p
import androidx.compose.material3.w_2
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Y_2
import androidx.compose.ui.node.g_2
import d3.f_2
import app.eventlist.data.CategoryFilter
import androidx.compose.foundation.layout.l_2 as boxLayout

/**
 * chipBorder and chipBorderDisabled are Long values that reach material3.j_2.a with the selected
 * and enabled flags; filterChipColors goes unchanged to every item.
 */
internal class EventListCategoryListLazyRowContent(
    private val categories: List<CategoryFilter>,
    private val chipBorder: Long,
    private val chipBorderDisabled: Long,
    private val onClicked: (String) -> Unit,
    private val filterChipColors: p
) : Function1<l_2, Unit> {

    override fun invoke(lazyRow: l_2) {
        // This one snapshot supplies both the item count and every index lookup, so an index
        // passed to the item content stays in 0 until its size.
        val selectedCategories = categories.filter { it.selected.value }

        // Every item reports a null content type.
        val contentType: (CategoryFilter) -> Any? = { null }
        val count = selectedCategories.size
        val itemContentType: (Int) -> Any? = { index -> contentType(selectedCategories[index]) }

        val itemContent: (androidx.compose.foundation.lazy.b_2, Int, Composer, Int) -> Unit =
            content@{ itemScope, index, composer, changed ->
                // Collect the change flags for the item scope and index before deciding to skip.
                val dirty = if ((changed and 6) == 0) {
                    changed or (if ((composer as ComposerImpl).f(itemScope)) 4 else 2)
                } else {
                    changed
                }
                val dirtyWithIndex = if ((changed and 0x30) == 0) {
                    dirty or (if ((composer as ComposerImpl).d(index)) 32 else 16)
                } else {
                    dirty
                }
                // For example, changed = 128 with both checks false gives 130, then 146, and 146
                // and 0x93 is 146, so x() is asked and a true result makes the item call L() and
                // emit nothing. With changed = 0, bit 128 is never set, so this branch is skipped.
                if ((dirtyWithIndex and 0x93) == 146) {
                    val skipComposer = composer as ComposerImpl
                    if (skipComposer.x()) {
                        skipComposer.L()
                        return@content
                    }
                }

                val category = selectedCategories[index]
                val composerImpl = composer as ComposerImpl
                // Each Q call here has a matching later p(false): this one at the item's end, the
                // next after the click action, and the icon's around its border choice.
                composerImpl.Q(-488172460)

                val enabled = category.isEnabled()
                val selectedState = category.selected
                val selected = selectedState.value
                val selectableChipColors = androidx.compose.material3.j_2.a(
                    selectedState.value,
                    category.isEnabled(),
                    chipBorder,
                    chipBorderDisabled,
                    composerImpl,
                    232
                )

                composerImpl.Q(-488172123)
                // A new click lambda is created and stored with a0 only when f(onClicked) or
                // f(category) is true, or G() returns h.a; otherwise the stored lambda is reused,
                // and it always sends category.id.
                val inputsChanged = composerImpl.f(onClicked) or composerImpl.f(category)
                var onClick: Any? = composerImpl.G()
                if (inputsChanged || onClick === androidx.compose.runtime.h.a) {
                    onClick = { onClicked(category.id) }
                    composerImpl.a0(onClick)
                }
                val onClickAction = onClick as () -> Unit
                composerImpl.p(false)

                // The label draws category.title with the j field of the s0 read from t0_2.b; for
                // example, labelChanged = 2 leads to the x() check, while 3 does not.
                val label: (Composer, Int) -> Unit = label@{ labelComposer, labelChanged ->
                    if ((labelChanged and 0xb) == 2) {
                        val labelComposerImpl = labelComposer as ComposerImpl
                        if (labelComposerImpl.x()) {
                            labelComposerImpl.L()
                            return@label
                        }
                    }
                    val title = category.title
                    val typographyLocal = t0_2.b
                    w_2.a(
                        title, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                        ((labelComposer as ComposerImpl).k(typographyLocal) as s0).j,
                        labelComposer, 0, 0, 65534
                    )
                }

                val selectedIcon: (Composer, Int) -> Unit = icon@{ iconComposer, iconChanged ->
                    if ((iconChanged and 0xb) == 2) {
                        val skipIconComposer = iconComposer as ComposerImpl
                        if (skipIconComposer.x()) {
                            skipIconComposer.L()
                            return@icon
                        }
                    }
                    val sizeModifier = W.g(Modifier, 14f)
                    val iconComposerImpl = iconComposer as ComposerImpl
                    iconComposerImpl.Q(-541595722)
                    // Only enabled categories get the 1-unit border; disabled ones keep the bare
                    // 14-unit size modifier.
                    val colorModifier: Modifier = if (category.isEnabled()) {
                        val borderColor = f_2.f(iconComposerImpl, 2131100558)
                        val shape = u.e_2.a
                        BorderModifierNodeElement(1f, Y_2(borderColor), shape)
                    } else {
                        Modifier
                    }
                    iconComposerImpl.p(false)
                    val boxModifier = sizeModifier.h(colorModifier)

                    // Box layout node: measure policy, composition locals and modifier are applied to the node.
                    val measurePolicy = boxLayout.e(androidx.compose.ui.a_2.a, false)
                    val compositeKeyHash = iconComposerImpl.P
                    val localMap = iconComposerImpl.m()
                    val materializedModifier = androidx.compose.ui.j_2.c(iconComposerImpl, boxModifier)
                    val nodeFactory = g_2.b
                    iconComposerImpl.U()
                    // When O is true, a node is created from nodeFactory; otherwise d0() is
                    // called. The measure policy, locals and modifier are then set, and the key
                    // hash is set only when O is true or G() differs from it.
                    if (iconComposerImpl.O) {
                        iconComposerImpl.l(nodeFactory)
                    } else {
                        iconComposerImpl.d0()
                    }
                    androidx.compose.runtime.c_2.R(g_2.e, iconComposerImpl, measurePolicy)
                    androidx.compose.runtime.c_2.R(g_2.d, iconComposerImpl, localMap)
                    val setCompositeKeyHash = g_2.f
                    if (iconComposerImpl.O || iconComposerImpl.G() != compositeKeyHash) {
                        K.a_2.w(compositeKeyHash, iconComposerImpl, compositeKeyHash, setCompositeKeyHash)
                    }
                    androidx.compose.runtime.c_2.R(g_2.c, iconComposerImpl, materializedModifier)

                    // The inner 12-unit modifier is built from category.colorRes and the same
                    // shape, and p(true) afterwards matches the U() call above.
                    boxLayout.a(
                        o_2.b.b(
                            androidx.compose.foundation.d_2.e(
                                W.g(Modifier, 12f),
                                f_2.f(iconComposerImpl, category.colorRes),
                                u.e_2.a
                            ),
                            androidx.compose.ui.a_2.r
                        ),
                        iconComposerImpl,
                        0
                    )
                    iconComposerImpl.p(true)
                }

                androidx.compose.material3.b_2.a(
                    selected,
                    onClickAction,
                    androidx.compose.runtime.internal.b_2.b(894290478, label, composerImpl),
                    null,
                    enabled,
                    androidx.compose.runtime.internal.b_2.b(1596944267, selectedIcon, composerImpl),
                    null,
                    null,
                    filterChipColors,
                    null,
                    selectableChipColors,
                    null,
                    composerImpl,
                    196992,
                    0,
                    2760
                )
                // A spacer follows every item, the last one included.
                androidx.compose.foundation.layout.h.d(composerImpl, W.j(Modifier, 8f))
                composerImpl.p(false)
            }

        (lazyRow as androidx.compose.foundation.lazy.g_2).o(
            count,
            null,
            itemContentType,
            androidx.compose.runtime.internal.a_2(-632812321, itemContent, true)
        )
    }
}
