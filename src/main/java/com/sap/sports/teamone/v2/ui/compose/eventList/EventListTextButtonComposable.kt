/*
 * Keeps every argument of EventListTextButton, including both flag sets, so the button can be
 * composed again with the same values.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composer
import androidx.compose.runtime.c_2
import androidx.compose.ui.Modifier

internal class EventListTextButtonComposable(
    private var modifier: Modifier,
    private var contentPadding: PaddingValues,
    private var text: String,
    private var textColor: Long,
    private var onClick: () -> Unit,
    private var changedFlags: Int,
    private var defaultFlags: Int,
) : (Composer, Int) -> Unit {

    /**
     * The incoming changed value is unused. The stored changedFlags get bit 0x1 set and pass
     * through c_2.W, while defaultFlags go on unchanged.
     */
    override fun invoke(composer: Composer, changed: Int) {
        EventListTextButton(
            this.modifier,
            this.contentPadding,
            this.text,
            this.textColor,
            this.onClick,
            composer,
            c_2.W(this.changedFlags or 0x1),
            this.defaultFlags
        )
    }
}
