/*
 * Supplies composable content showing the localized delete label tinted with the date_warnig
 * colour resource.
 */
package com.sap.sports.teamone.v2.ui.compose.infocard

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import com.sap.sports.teamone.R

/**
 * It has no RowScope receiver, so it fits any plain composable slot.
 */
internal val RoomInfoCardDialogLambda3: @Composable () -> Unit = {
    Text(
        text = LocalContext.current.getString(R.string.delete),
        color = colorResource(R.color.date_warnig),
    )
}
