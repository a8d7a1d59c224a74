/*
 * Emits the button strip of the room details card as one layout node filled by W.a, with an
 * optional delete button and an always-shown OK button at two a_2 alignments. Building the node
 * follows a fixed order on the composer: U, then l with the node factory or d0 depending on O,
 * then the c_2.R setters and the key hash update, then the buttons, and p(true) last.
 */
package com.sap.sports.teamone.v2.ui.compose.infocard

import androidx.compose.foundation.layout.FillElement
import androidx.compose.foundation.layout.l_2
import androidx.compose.foundation.layout.o_2
import androidx.compose.runtime.W
import androidx.compose.runtime.Y_2
import androidx.compose.runtime.c0_2
import androidx.compose.runtime.i0_2
import androidx.compose.runtime.i_2
import androidx.compose.runtime.m_2
import androidx.compose.ui.k_2
import androidx.compose.ui.layout.E_2
import androidx.compose.ui.n_2

import com.sap.sports.teamone.v2.room.Room

import helpers.ComposerHelpers

import kotlin.jvm.internal.Lambda

private class RoomDetailsCardButtons5(
  val room: Y_2<Room?>,
  val memberCount: W,
  val onDeleteClick: () -> Unit,
  val okClick: () -> Unit,
) : Lambda<Unit>(2), (i_2, Int) -> Unit {
  override operator fun invoke(composer: i_2, changed: Int) {
    // Masking with 0xb keeps bits 0, 1 and 3: changed = 2 leaves 2, so the x() check runs and L()
    // ends the call early; changed = 3 leaves 3, so the body always runs.
    if ((changed and 0xb) == 2) {
      val skipComposer = composer as m_2
      if (skipComposer.x()) {
        skipComposer.L()
        return
      }
    }
    val modifier = k_2.a
    val fillModifier: FillElement = androidx.compose.foundation.layout.W.a
    val measurePolicy: E_2 = l_2.e(androidx.compose.ui.a_2.a, false)
    val composerImpl = composer as m_2
    val compositeKeyHash = composerImpl.P
    val localMap: i0_2 = composerImpl.m()
    val materializedModifier: n_2 = androidx.compose.ui.j_2.c(composer, fillModifier)
    val nodeFactory = androidx.compose.ui.node.g_2.b
    composerImpl.U()
    if (composerImpl.O) {
      composerImpl.l(nodeFactory)
    } else {
      composerImpl.d0()
    }
    androidx.compose.runtime.c_2.R(androidx.compose.ui.node.g_2.e, composer, measurePolicy)
    androidx.compose.runtime.c_2.R(androidx.compose.ui.node.g_2.d, composer, localMap)
    val setCompositeKeyHash = androidx.compose.ui.node.g_2.f
    if (composerImpl.O || composerImpl.G() != compositeKeyHash) {
      ComposerHelpers.applyCompositeKeyHash(compositeKeyHash, composerImpl, compositeKeyHash, setCompositeKeyHash)
    }
    androidx.compose.runtime.c_2.R(androidx.compose.ui.node.g_2.c, composer, materializedModifier)
    val boxScope = o_2.b
    composerImpl.Q(1097957925)
    // The delete button is only offered for a private room with fewer than two members.
    if (room.value!!.isPrivate && (memberCount as c0_2).k() < 2) {
      // The delete button has 16f in the first padding slot, while the OK button below has 12f in
      // the third.
      androidx.compose.material.f_2.o(
        onDeleteClick,
        boxScope.b(androidx.compose.foundation.layout.h.p(modifier, 16f, 0.0f, 0.0f, 0.0f, 14),
          androidx.compose.ui.a_2.g),
        null,
        null,
        RoomStore.deleteButtonContent,
        composer,
        805306368,
        508,
      )
    }
    // Q(1097957925) and this p(false) bracket only the conditional delete button, so the OK button
    // after them is emitted whether or not the delete button is.
    composerImpl.p(false)
    androidx.compose.material.f_2.o(
      okClick,
      boxScope.b(androidx.compose.foundation.layout.h.p(modifier, 0.0f, 0.0f, 12f, 0.0f, 11),
        androidx.compose.ui.a_2.u),
      null,
      null,
      RoomStore.okButtonContent,
      composer,
      805306368,
      508,
    )
    composerImpl.p(true)
  }
}
