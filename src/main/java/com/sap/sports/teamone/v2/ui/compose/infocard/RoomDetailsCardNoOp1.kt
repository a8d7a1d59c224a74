/*
 * A stateless callback object whose invoke does nothing and returns Unit.
 */
package com.sap.sports.teamone.v2.ui.compose.infocard

import kotlin.jvm.internal.Lambda

private object RoomDetailsCardNoOp1 : Lambda<Unit>(0), () -> Unit {
    override operator fun invoke() {}
}
