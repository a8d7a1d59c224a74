/*
 * Defines an empty composable slot that emits nothing when invoked.
 */
package com.sap.sports.teamone.v2.ui.compose.infocard

import androidx.compose.runtime.Composable

internal val InfoCardBaseLambda2: @Composable () -> Unit = {
}
