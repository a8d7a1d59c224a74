/*
 * Supplies row-scoped button content showing the localized clear_all label with default text
 * styling.
 */
package com.sap.sports.teamone.v2.ui.compose.infocard

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import com.sap.sports.teamone.R

internal val RoomInfoCardDialogLambda2: @Composable RowScope.() -> Unit = {
    Text(
        text = LocalContext.current.getString(R.string.clear_all)
    )
}
