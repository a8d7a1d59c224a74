/*
 * Emits the main body of the room details card as a column: a RoomHeader, then either a notice for
 * a small private room or a row with the member count, then a LastConversationRow. The column, and
 * the nested row in the non-private branch, are each built with the same composer sequence as the
 * button strip, sharing nodeFactory and the setter values taken for the column. chatClick goes to
 * both the header and the last-conversation row.
 */
package com.sap.sports.teamone.v2.ui.compose.infocard

import android.content.Context
import android.content.res.Configuration

import androidx.compose.foundation.layout.T_2
import androidx.compose.foundation.layout.r_2
import androidx.compose.foundation.layout.s_2
import androidx.compose.material.r0_2
import androidx.compose.material.s0
import androidx.compose.material.t0_2
import androidx.compose.runtime.E0_2
import androidx.compose.runtime.S_2
import androidx.compose.runtime.W
import androidx.compose.runtime.Y_2
import androidx.compose.runtime.c0_2
import androidx.compose.runtime.i0_2
import androidx.compose.runtime.i_2
import androidx.compose.runtime.m_2
import androidx.compose.ui.graphics.H_2
import androidx.compose.ui.k_2
import androidx.compose.ui.n_2
import androidx.compose.ui.text.B_2

import com.sap.sports.teamone.v2.room.Room

import helpers.ComposerHelpers
import resources.ResourceColors

import kotlin.jvm.internal.Lambda

private class RoomDetailsCardContent6(
  val room: Y_2<Room?>,
  val image: Y_2<*>,
  val defaultImage: H_2?,
  val chatClick: () -> Unit,
  val memberCount: W,
  val lastConversationTime: Y_2<*>,
) : Lambda<Unit>(2), (i_2, Int) -> Unit {

  override operator fun invoke(composer: i_2, changed: Int) {
    // Same skip test as the button strip: only when changed masked with 0xb equals 2 and x() is
    // true does L() run and the body return without emitting.
    if ((changed and 0xb) == 2) {
      val skipComposer = composer as m_2
      if (skipComposer.x()) {
        skipComposer.L()
        return
      }
    }
    val modifier = k_2.a
    val columnModifier: n_2 = androidx.compose.foundation.d_2.m(modifier, androidx.compose.foundation.d_2.j(composer))
    val columnMeasurePolicy: s_2 = r_2.a(androidx.compose.foundation.layout.g_2.c, androidx.compose.ui.a_2.B, composer, 0)
    val composerImpl = composer as m_2
    val compositeKeyHash = composerImpl.P
    val localMap: i0_2 = composerImpl.m()
    val materializedModifier: n_2 = androidx.compose.ui.j_2.c(composer, columnModifier)
    val nodeFactory = androidx.compose.ui.node.g_2.b
    composerImpl.U()
    if (composerImpl.O) {
      composerImpl.l(nodeFactory)
    } else {
      composerImpl.d0()
    }
    val setMeasurePolicy = androidx.compose.ui.node.g_2.e
    androidx.compose.runtime.c_2.R(setMeasurePolicy, composer, columnMeasurePolicy)
    val setLocalMap = androidx.compose.ui.node.g_2.d
    androidx.compose.runtime.c_2.R(setLocalMap, composer, localMap)
    val setCompositeKeyHash = androidx.compose.ui.node.g_2.f
    if (composerImpl.O || composerImpl.G() != compositeKeyHash) {
      ComposerHelpers.applyCompositeKeyHash(compositeKeyHash, composerImpl, compositeKeyHash, setCompositeKeyHash)
    }
    val setModifier = androidx.compose.ui.node.g_2.c
    androidx.compose.runtime.c_2.R(setModifier, composer, materializedModifier)
    // Orientation 2 is landscape, which uses its own bottom padding.
    val bottomPadding =
      if ((composerImpl.k(androidx.compose.ui.platform.H_2.a) as Configuration).orientation == 2)
        InfoCardDimens.landscapeBottomPadding
      else
        InfoCardDimens.portraitBottomPadding
    // The name holder is cached through G and a0: only when G returns h.a is a new holder built by
    // c_2.J from room.value!!.name and stored; otherwise the returned value is reused, so the name
    // is not read again on those passes.
    composerImpl.Q(1097958933)
    var rememberedName = composerImpl.G()
    if (rememberedName == androidx.compose.runtime.h.a) {
      rememberedName = androidx.compose.runtime.c_2.J(room.value!!.name, S_2.u)
      composerImpl.a0(rememberedName)
    }
    val roomName = rememberedName as Y_2<*>
    composerImpl.p(false)
    // The header gets the cached name holder but reads shortName from room.value on every invoke,
    // so the two can be taken at different times.
    RoomHeader(image, defaultImage, roomName, false, room.value!!.shortName, chatClick, composer, 3520, 0)
    // This is the same private-room, fewer-than-two-members test the button strip uses for its
    // delete button, so this notice and that button share one condition.
    if (room.value!!.isPrivate && (memberCount as c0_2).k() < 2) {
      composerImpl.Q(1097959222)
      val context = composerImpl.k(androidx.compose.ui.platform.H_2.b) as Context
      // The room name is the format argument here; this branch does not show the member count.
      val text = context.getString(2131952327, room.value!!.name)
      val typographyLocal: E0_2 = t0_2.b
      val textStyle: B_2 = ((composer as m_2).k(typographyLocal) as s0).g
      val textColor = ResourceColors.colorResource(composer, 2131099822)
      val textModifier: n_2 = androidx.compose.foundation.layout.h.p(
        androidx.compose.foundation.layout.h.n(modifier, 16f, 0.0f, 2),
        0.0f, 0.0f, 0.0f, bottomPadding, 7)
      r0_2.b(text, textModifier, textColor, 0L, null, null, null, 0L, null,
        androidx.compose.ui.text.style.f_2(3), 0L, 0, false, 0, 0, null, textStyle, composer, 0, 0, 65016)
      composerImpl.p(false)
    } else {
      composerImpl.Q(1097959585)
      val rowArrangement = androidx.compose.foundation.layout.g_2.e
      // Same padding as the notice text, 16f through h.n and bottomPadding in the fourth slot of
      // h.p, but built on W.a instead of the plain modifier.
      val rowModifier: n_2 = androidx.compose.foundation.layout.h.p(
        androidx.compose.foundation.layout.h.n(androidx.compose.foundation.layout.W.a, 16f, 0.0f, 2),
        0.0f, 0.0f, 0.0f, bottomPadding, 7)
      val rowMeasurePolicy: T_2 = androidx.compose.foundation.layout.S_2.a(rowArrangement, androidx.compose.ui.a_2.y, composer, 6)
      val rowKeyHash = composerImpl.P
      val rowLocalMap: i0_2 = composerImpl.m()
      val rowMaterializedModifier: n_2 = androidx.compose.ui.j_2.c(composer, rowModifier)
      // The nested row repeats the column's node sequence with its own key hash, locals and
      // modifier, while reusing nodeFactory and the column's setter values.
      composerImpl.U()
      if (composerImpl.O) {
        composerImpl.l(nodeFactory)
      } else {
        composerImpl.d0()
      }
      androidx.compose.runtime.c_2.R(setMeasurePolicy, composer, rowMeasurePolicy)
      androidx.compose.runtime.c_2.R(setLocalMap, composer, rowLocalMap)
      if (composerImpl.O || composerImpl.G() != rowKeyHash) {
        ComposerHelpers.applyCompositeKeyHash(rowKeyHash, composerImpl, rowKeyHash, setCompositeKeyHash)
      }
      androidx.compose.runtime.c_2.R(setModifier, composer, rowMaterializedModifier)
      val text = (composerImpl.k(androidx.compose.ui.platform.H_2.b) as Context)
        .getString(2131951999, (memberCount as c0_2).k())
      val typographyLocal: E0_2 = t0_2.b
      val textStyle: B_2 = ((composer as m_2).k(typographyLocal) as s0).j
      val textColor = ResourceColors.colorResource(composer, 2131099822)
      r0_2.b(text, null, textColor, 0L, null, null, null, 0L, null,
        androidx.compose.ui.text.style.f_2(3), 0L, 0, false, 0, 0, null, textStyle, composer, 0, 0, 65018)
      // The row gets its p(true) before the group opened by Q(1097959585) gets its p(false), the
      // reverse of the order in which they were opened.
      composerImpl.p(true)
      composerImpl.p(false)
    }
    // Placed after both branches, so the last-conversation row appears in every case.
    LastConversationRow(lastConversationTime, InfoCardDimens.lastConversationRowDimension, chatClick, composer, 48, 0)
    // This final p(true) follows all three children of the column.
    composerImpl.p(true)
  }
}
