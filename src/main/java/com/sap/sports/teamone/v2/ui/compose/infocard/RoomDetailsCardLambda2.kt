/*
 * Supplies row-scoped button content showing the localized remove label in blue_500 with the
 * theme's button typography.
 */
package com.sap.sports.teamone.v2.ui.compose.infocard

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import com.sap.sports.teamone.R

/**
 * The label is read from the current context's resources each time this content composes.
 */
internal val RoomDetailsCardLambda2: @Composable RowScope.() -> Unit = {
    Text(
        text = LocalContext.current.getString(R.string.remove),
        color = colorResource(R.color.blue_500),
        style = MaterialTheme.typography.button
    )
}
