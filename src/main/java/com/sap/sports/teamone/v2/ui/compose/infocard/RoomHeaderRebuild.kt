/*
 * Keeps every argument of a RoomHeader call (image, fallback image, name, showMe, nickname,
 * picture click handler and both flag words) and replays that call with the supplied composer.
 */
package com.sap.sports.teamone.v2.ui.compose.infocard

import androidx.compose.runtime.Y_2
import androidx.compose.runtime.i_2
import androidx.compose.runtime.c_2
import androidx.compose.ui.graphics.H_2

internal class RoomHeaderRebuild(
    private val image: Y_2<String?>,
    private val defaultImage: H_2,
    private val name: Y_2<String?>,
    private val showMe: Boolean,
    private val nickName: String,
    private val picClick: () -> Unit,
    private val changedFlags: Int,
    private val defaultFlags: Int,
) : (i_2, Int) -> Unit {
    override fun invoke(
        composer: i_2,
        changed: Int
    ) {
        // The changed argument is ignored; bit 0 is forced on in the stored changed flags before
        // c_2.W.
        RoomHeader(
            image = image,
            defaultImage = defaultImage,
            name = name,
            showMe = showMe,
            nickName = nickName,
            picClick = picClick,
            composer = composer,
            changedFlags = c_2.W(changedFlags or 0b1),
            defaultFlags = defaultFlags
        )
    }
}
