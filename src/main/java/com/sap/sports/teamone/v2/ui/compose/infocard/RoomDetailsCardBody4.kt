/*
 * Holds every argument of one RoomDetailsCard call so that call can be repeated later against a
 * fresh composer; each invoke passes the stored values straight back to RoomDetailsCard.
 */
package com.sap.sports.teamone.v2.ui.compose.infocard

import androidx.compose.runtime.W
import androidx.compose.runtime.Y_2
import androidx.compose.runtime.i_2
import androidx.compose.ui.graphics.H_2

import com.sap.sports.teamone.v2.room.Room

import kotlin.jvm.internal.Lambda

private class RoomDetailsCardBody4(
  val room: Y_2<Room?>,
  val image: Y_2<*>,
  val defaultImage: H_2?,
  val memberCount: W,
  val lastConversationTime: Y_2<*>,
  val onDeleteClick: () -> Unit,
  val chatClick: () -> Unit,
  val okClick: () -> Unit,
  val `$changed`: Int,
  val `$default`: Int,
) : Lambda<Unit>(2), (i_2, Int) -> Unit {
  override operator fun invoke(composer: i_2, changed: Int) {
    // The changed parameter is not used: the stored `$changed` with its lowest bit forced on goes
    // through c_2.W instead, while `$default` is passed on untouched.
    RoomDetailsCard(
      room = room,
      image = image,
      defaultImage = defaultImage,
      memberCount = memberCount,
      lastConversationTime = lastConversationTime,
      onDeleteClick = onDeleteClick,
      chatClick = chatClick,
      okClick = okClick,
      composer = composer,
      changed = androidx.compose.runtime.c_2.W(`$changed` or 1),
      `$default` = `$default`,
    )
  }
}
