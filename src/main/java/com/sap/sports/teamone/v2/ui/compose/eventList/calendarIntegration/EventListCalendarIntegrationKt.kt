/*
 * Builds the Compose pieces for the event list's calendar integration: an info row with a sync
 * button, a screen that is gated on permission state, a prompt shown when calendar permission is
 * missing, a list for when there is no sync, and a permission check.
 * EventListNoCalendarIntegration hands off to EventListPermissionCheck while the state is REQUEST
 * and shows a lazy list otherwise. EventListPermissionCheck tests every entry of
 * CalendarPermissions and either advances the state through setPermissionState or marks it GRANTED
 * and calls activateCalendarIntegration. Each function takes a composer, a changed bitmask and
 * sometimes a defaultsChanged mask. Before returning, each one hands its composer's r() a restart
 * object built from the same arguments.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.calendarIntegration

import android.content.Context
import androidx.compose.foundation.d_2
import androidx.compose.foundation.layout.HorizontalAlignElement
import androidx.compose.foundation.layout.N
import androidx.compose.foundation.layout.S_2
import androidx.compose.foundation.layout.W
import androidx.compose.foundation.layout.h
import androidx.compose.foundation.layout.l_2
import androidx.compose.foundation.layout.r_2
import androidx.compose.material.V_2
import androidx.compose.material.r0_2
import androidx.compose.material.s0
import androidx.compose.material.t0_2
import androidx.compose.runtime.i_2
import androidx.compose.runtime.m_2
import androidx.compose.ui.graphics.E_2
import androidx.compose.ui.graphics.H_2
import androidx.compose.ui.j_2
import androidx.compose.ui.k_2
import androidx.compose.ui.n_2
import com.sap.sports.teamone.v2.eventList.enums.EventListPermissionState
import com.sap.sports.teamone.v2.ui.compose.eventList.EventListTextButton
import d3.f_2
import java.util.Locale

// Permissions needed to read and write the device calendar.
@JvmField
public val CalendarPermissions: Array<String> =
  arrayOf("android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR")

/**
 * Lays out a column holding a row, with the error indicator and title text in the row, and puts a
 * text button under the row whose click runs onSync. Callers mark omitted parameters in
 * defaultsChanged: bit 2 stands for onSync and bit 4 for modifier.
 */
public fun EventListCalendarInfo(
  errorIndicator: H_2,
  onSync: N5.a_2?,
  modifier: n_2?,
  composer: i_2?,
  changed: Int,
  defaultsChanged: Int,
) {
  val `$composer`: m_2 = composer as m_2
  `$composer`.S(-1103518696)
  var onSyncInternal: N5.a_2? = onSync
  // When bit 2 is set, the caller's onSync value is ignored, even a non-null one, and the shared
  // INSTANCE default is used instead.
  if (defaultsChanged and 2 != 0) {
    onSyncInternal = `EventListCalendarInfoKt$EventListCalendarInfo$1`.INSTANCE
  }

  val companion: n_2 = k_2.a
  var modifierInternal: n_2? = modifier
  if (defaultsChanged and 4 != 0) {
    modifierInternal = companion
  }

  val spacing = 12f
  // The same 12f value goes to h.n here and to g_2.g for the row below, so these two places must
  // be changed together.
  val columnModifier = h.p(h.n(modifierInternal, spacing, 0.0f, 2), 0.0f, 20f, 0.0f, 0.0f, 13)
  val startAlignment = androidx.compose.ui.a_2.B
  val columnPolicy = r_2.a(androidx.compose.foundation.layout.g_2.c, startAlignment, `$composer`, 0)
  val columnHash = `$composer`.P
  val columnLocals = `$composer`.m()
  val columnMaterialized = j_2.c(`$composer`, columnModifier)
  val nodeFactory = androidx.compose.ui.node.g_2.b
  // Each U() here is matched by a later p(true): one at 136 for the row and one at 163 for the
  // column. Adding a nested layout needs another such pair.
  `$composer`.U()
  if (`$composer`.O) {
    `$composer`.l(nodeFactory)
  } else {
    `$composer`.d0()
  }
  val setMeasurePolicy = androidx.compose.ui.node.g_2.e
  androidx.compose.runtime.c_2.R(setMeasurePolicy, `$composer`, columnPolicy)
  val setLocals = androidx.compose.ui.node.g_2.d
  androidx.compose.runtime.c_2.R(setLocals, `$composer`, columnLocals)
  val setKeyHash = androidx.compose.ui.node.g_2.f
  // The hash step runs when O is set or when the stored value G() differs from columnHash, so an
  // unchanged hash skips the work on later passes.
  if (`$composer`.O || `$composer`.G() != columnHash) {
    K.a_2.w(columnHash, `$composer`, columnHash, setKeyHash)
  }
  val setModifier = androidx.compose.ui.node.g_2.c
  androidx.compose.runtime.c_2.R(setModifier, `$composer`, columnMaterialized)

  val rowPolicy = S_2.a(
    androidx.compose.foundation.layout.g_2.g(spacing),
    androidx.compose.ui.a_2.z,
    `$composer`,
    54,
  )
  val rowHash = `$composer`.P
  val rowLocals = `$composer`.m()
  val rowMaterialized = j_2.c(`$composer`, companion)
  `$composer`.U()
  if (`$composer`.O) {
    `$composer`.l(nodeFactory)
  } else {
    `$composer`.d0()
  }
  androidx.compose.runtime.c_2.R(setMeasurePolicy, `$composer`, rowPolicy)
  androidx.compose.runtime.c_2.R(setLocals, `$composer`, rowLocals)
  if (`$composer`.O || `$composer`.G() != rowHash) {
    K.a_2.w(rowHash, `$composer`, rowHash, setKeyHash)
  }
  androidx.compose.runtime.c_2.R(setModifier, `$composer`, rowMaterialized)

  d_2.d(
    errorIndicator,
    null,
    W.g(companion, 32f),
    null,
    `$composer`,
    440,
    248,
  )
  val title = k5.a_2.x(`$composer`, 2131951980)
  val titleStyle = (`$composer`.k(t0_2.b) as s0).j
  r0_2.b(
    title,
    null,
    f_2.f(`$composer`, 2131099822),
    0L,
    null,
    null,
    null,
    0L,
    null,
    null,
    0L,
    0,
    false,
    0,
    0,
    null,
    titleStyle,
    `$composer`,
    0,
    0,
    65530,
  )
  // Closes the row, so the button that follows sits in the column below the icon and title.
  `$composer`.p(true)

  val buttonModifier = h.p(companion, 42f, 0.0f, 0.0f, 0.0f, 14).h(HorizontalAlignElement(startAlignment))
  val buttonText = k5.a_2.x(`$composer`, 2131952372)
    .uppercase(Locale.getDefault())
  val buttonPadding = N(0f, 0f, 0f, 0f)
  val buttonColor = f_2.f(`$composer`, 2131099673)
  `$composer`.Q(-1214264813)
  // The remembered click handler is rebuilt only when onSync changed.
  val invalid = ((changed and 112) xor 48) > 32 && `$composer`.f(onSyncInternal) || (changed and 48) == 32
  var onClick = `$composer`.G()
  // Example: when the onSync bits of changed are 0, (0 xor 48)=48>32, so f(onSyncInternal)
  // decides. When they are 32, the second test matches and the handler is rebuilt. When they are
  // 16, both tests fail and the stored handler is kept unless it is still the h.a sentinel.
  if (invalid || onClick == androidx.compose.runtime.h.a) {
    onClick = `EventListCalendarInfoKt$EventListCalendarInfo$2$2$1`(onSyncInternal)
    `$composer`.a0(onClick)
  }
  val onClickAction = onClick as N5.a_2
  `$composer`.p(false)
  EventListTextButton(
    buttonModifier,
    buttonPadding,
    buttonText,
    buttonColor,
    onClickAction,
    `$composer`,
    48,
    0,
  )
  `$composer`.p(true)
  // The restart object gets the resolved onSync and modifier, with defaults already applied, plus
  // the original masks. Because of the safe call, nothing is registered when r() returns null.
  `$composer`.r()?.d =
    `EventListCalendarInfoKt$EventListCalendarInfo$3`(errorIndicator, onSyncInternal, modifierInternal, changed, defaultsChanged)
  return
}

/**
 * Shows either the permission check or a lazy list inside a box, picked by permissionState. Bit 8
 * of defaultsChanged marks setPermissionState as omitted.
 */
public fun EventListNoCalendarIntegration(
  permissionState: EventListPermissionState,
  openPermissionDialog: Boolean,
  permissionCheckLauncher: d.d_2,
  setPermissionState: N5.c_2?,
  activateCalendarIntegration: N5.a_2,
  composer: i_2?,
  changed: Int,
  defaultsChanged: Int,
) {
  val `$composer`: m_2 = composer as m_2
  `$composer`.S(-596617626)
  var setPermissionStateInternal: N5.c_2? = setPermissionState
  // If bit 8 is clear and setPermissionState is null, the value stays null, and the !! in the
  // REQUEST branch then throws.
  if (defaultsChanged and 8 != 0) {
    setPermissionStateInternal = `EventListNoCalendarIntegrationKt$EventListNoCalendarIntegration$1`.INSTANCE
  }

  val boxModifier = d_2.e(W.c, f_2.f(`$composer`, 2131099682), E_2.a)
  val boxPolicy = l_2.e(androidx.compose.ui.a_2.a, false)
  val boxHash = `$composer`.P
  val boxLocals = `$composer`.m()
  val boxMaterialized = j_2.c(`$composer`, boxModifier)
  val nodeFactory = androidx.compose.ui.node.g_2.b
  `$composer`.U()
  if (`$composer`.O) {
    `$composer`.l(nodeFactory)
  } else {
    `$composer`.d0()
  }
  androidx.compose.runtime.c_2.R(androidx.compose.ui.node.g_2.e, `$composer`, boxPolicy)
  androidx.compose.runtime.c_2.R(androidx.compose.ui.node.g_2.d, `$composer`, boxLocals)
  val setKeyHash = androidx.compose.ui.node.g_2.f
  if (`$composer`.O || `$composer`.G() != boxHash) {
    K.a_2.w(boxHash, `$composer`, boxHash, setKeyHash)
  }
  androidx.compose.runtime.c_2.R(androidx.compose.ui.node.g_2.c, `$composer`, boxMaterialized)

  // Each branch opens its own Q group with a distinct key and closes it with p(false), so
  // switching branches does not mix their stored state.
  if (permissionState == EventListPermissionState.REQUEST) {
    `$composer`.Q(-1215029959)
    // The flags are repacked for the callee's parameter order. permissionState keeps bits 14.
    // setPermissionState moves from mask 7168 to 112 through shr 6 (2048→32).
    // activateCalendarIntegration moves from 57344 to 7168 through shr 3 (16384→2048). The
    // launcher slot is always given the fixed value 512 rather than the caller's bits.
    EventListPermissionCheck(
      permissionState,
      setPermissionStateInternal!!,
      permissionCheckLauncher,
      activateCalendarIntegration,
      `$composer`,
      (changed and 14)
        .or(512)
        .or((changed shr 6) and 112)
        .or((changed shr 3) and 7168),
    )
    `$composer`.p(false)
  } else {
    `$composer`.Q(-1215029708)
    // Uses the same h.b(20f, 0.0f, 2) padding as EventListNoSync.
    val contentPadding = h.b(20f, 0.0f, 2)
    `$composer`.Q(-1215029636)
    // Every changed() call has to run, so the checks are joined without short-circuiting.
    val invalid =
      (((changed and 112) xor 48) > 32 && `$composer`.g(openPermissionDialog) || (changed and 48) == 32)
        .or(((changed and 7168) xor 3072) > 2048 && `$composer`.f(setPermissionStateInternal) || (changed and 3072) == 2048)
        .or(((changed and 57344) xor 24576) > 16384 && `$composer`.f(activateCalendarIntegration) || (changed and 24576) == 16384)
    // Each of the three parameters is tested the same way at its own offset. For example,
    // setPermissionState bits of 2048 in mask 3072 force a rebuild, bits of 0 defer to f(), and
    // bits of 1024 keep the stored content. openPermissionDialog is compared with g() because it
    // is a Boolean.
    var content = `$composer`.G()
    if (invalid || content == androidx.compose.runtime.h.a) {
      content = `EventListNoCalendarIntegrationKt$EventListNoCalendarIntegration$2$1$1`(
        openPermissionDialog,
        setPermissionStateInternal,
        activateCalendarIntegration,
      )
      `$composer`.a0(content)
    }
    val its = content as N5.c_2
    `$composer`.p(false)
    androidx.compose.foundation.lazy.a_2.a(
      null,
      null,
      contentPadding,
      false,
      null,
      null,
      null,
      false,
      its,
      `$composer`,
      384,
      251,
    )
    `$composer`.p(false)
  }

  `$composer`.p(true)
  // The restart object is given setPermissionStateInternal, so the default chosen through bit 8 is
  // kept on the next run.
  `$composer`.r()?.d =
    `EventListNoCalendarIntegrationKt$EventListNoCalendarIntegration$3`(
      permissionState,
      openPermissionDialog,
      permissionCheckLauncher,
      setPermissionStateInternal,
      activateCalendarIntegration,
      changed,
      defaultsChanged,
    )
  return
}

/**
 * Shows an icon, a message and a button, and the button starts a permission request through a
 * launcher. The launcher's result goes to updateAuthorizationState.
 */
public fun EventListNoCalendarPermission(
  modifier: n_2?,
  updateAuthorizationState: N5.c_2,
  composer: i_2?,
  changed: Int,
  defaultsChanged: Int,
) {
  var `$dirty`: Int
  val `$composer`: m_2 = composer as m_2
  `$composer`.S(-1974451445)
  // Builds the $dirty flags. Slot 14 holds modifier: 6 if defaulted, otherwise 4 or 2 from
  // f(modifier) when the caller left it 0. Slot 112 holds updateAuthorizationState: 48 if
  // defaulted, otherwise 32 or 16 from h() when it was 0.
  if (defaultsChanged and 1 != 0) {
    `$dirty` = changed or 6
  } else if (changed and 14 == 0) {
    `$dirty` = changed or
        (if (`$composer`.f(modifier)) 4 else 2)
  } else {
    `$dirty` = changed
  }

  if (defaultsChanged and 2 != 0) {
    `$dirty` = `$dirty` or 48
  } else if (changed and 112 == 0) {
    `$dirty` = `$dirty` or
        (if (`$composer`.h(updateAuthorizationState)) 32 else 16)
  }

  // If the body is skipped, modifierInternal keeps the caller's value and does not fall back to
  // companion, and that value goes into the restart object.
  var modifierInternal: n_2? = modifier
  // Mask 91 keeps bits 1, 2, 8, 16 and 64. Example: with both slots unchanged, 2|16=18 matches.
  // Defaulted slots 6|48 also mask to 2|16=18, so both cases may skip through x(). A slot value of
  // 4 or 32 never matches, so the body runs.
  if ((`$dirty` and 91) == 18 && `$composer`.x()) {
    `$composer`.L()
  } else {
    val companion: n_2 = k_2.a
    if (defaultsChanged and 1 != 0) {
      modifierInternal = companion
    }

    val iconColor = f_2.f(`$composer`, 2131099822)
    val buttonColor = f_2.f(`$composer`, 2131099843)
    val context = `$composer`.k(androidx.compose.ui.platform.H_2.b) as Context
    val contract = androidx.fragment.app.W(4)
    `$composer`.Q(-296664729)
    // The result callback is rebuilt only when the slot holds exactly 32. A defaulted slot (48)
    // keeps the stored callback unless it is still the h.a sentinel.
    val invalid = (`$dirty` and 112) == 32
    var onResult = `$composer`.G()
    if (invalid || onResult == androidx.compose.runtime.h.a) {
      onResult = `EventListNoCalendarPermissionKt$EventListNoCalendarPermission$launcher$1$1`(updateAuthorizationState)
      `$composer`.a0(onResult)
    }
    val onResultCallback = onResult as N5.c_2
    `$composer`.p(false)
    // The launcher is created from the contract and the remembered callback, and the button's
    // click lambda below captures it together with context.
    val launcher = androidx.activity.compose.c_2.a(contract, onResultCallback, `$composer`)

    val fillWidth = W.a
    // When bit 1 of defaultsChanged is clear and modifier is null, the !! throws here.
    val columnModifier = modifierInternal!!.h(fillWidth)
    val columnPolicy = r_2.a(
      androidx.compose.foundation.layout.g_2.c,
      androidx.compose.ui.a_2.B,
      `$composer`,
      0,
    )
    val columnHash = `$composer`.P
    val columnLocals = `$composer`.m()
    val columnMaterialized = j_2.c(`$composer`, columnModifier)
    val nodeFactory = androidx.compose.ui.node.g_2.b
    // Three U() calls open the column, row and icon box, and they are closed in reverse by the
    // p(true) calls at 400, 426 and 437.
    `$composer`.U()
    if (`$composer`.O) {
      `$composer`.l(nodeFactory)
    } else {
      `$composer`.d0()
    }
    val setMeasurePolicy = androidx.compose.ui.node.g_2.e
    androidx.compose.runtime.c_2.R(setMeasurePolicy, `$composer`, columnPolicy)
    val setLocals = androidx.compose.ui.node.g_2.d
    androidx.compose.runtime.c_2.R(setLocals, `$composer`, columnLocals)
    val setKeyHash = androidx.compose.ui.node.g_2.f
    if (`$composer`.O || `$composer`.G() != columnHash) {
      K.a_2.w(columnHash, `$composer`, columnHash, setKeyHash)
    }
    val setModifier = androidx.compose.ui.node.g_2.c
    androidx.compose.runtime.c_2.R(setModifier, `$composer`, columnMaterialized)

    val rowPolicy = S_2.a(
      androidx.compose.foundation.layout.g_2.a,
      androidx.compose.ui.a_2.z,
      `$composer`,
      48,
    )
    val rowHash = `$composer`.P
    val rowLocals = `$composer`.m()
    val rowMaterialized = j_2.c(`$composer`, fillWidth)
    `$composer`.U()
    if (`$composer`.O) {
      `$composer`.l(nodeFactory)
    } else {
      `$composer`.d0()
    }
    androidx.compose.runtime.c_2.R(setMeasurePolicy, `$composer`, rowPolicy)
    androidx.compose.runtime.c_2.R(setLocals, `$composer`, rowLocals)
    if (`$composer`.O || `$composer`.G() != rowHash) {
      K.a_2.w(rowHash, `$composer`, rowHash, setKeyHash)
    }
    androidx.compose.runtime.c_2.R(setModifier, `$composer`, rowMaterialized)

    val iconSize = 50f
    val iconBoxModifier = W.j(companion, iconSize)
    val iconBoxPolicy = l_2.e(androidx.compose.ui.a_2.r, false)
    val iconBoxHash = `$composer`.P
    val iconBoxLocals = `$composer`.m()
    val iconBoxMaterialized = j_2.c(`$composer`, iconBoxModifier)
    `$composer`.U()
    if (`$composer`.O) {
      `$composer`.l(nodeFactory)
    } else {
      `$composer`.d0()
    }
    androidx.compose.runtime.c_2.R(setMeasurePolicy, `$composer`, iconBoxPolicy)
    androidx.compose.runtime.c_2.R(setLocals, `$composer`, iconBoxLocals)
    if (`$composer`.O || `$composer`.G() != iconBoxHash) {
      K.a_2.w(iconBoxHash, `$composer`, iconBoxHash, setKeyHash)
    }
    androidx.compose.runtime.c_2.R(setModifier, `$composer`, iconBoxMaterialized)

    V_2.a(
      g4.b_2.J(2131231114, `$composer`, 6),
      "",
      null,
      iconColor,
      `$composer`,
      56,
      4,
    )
    `$composer`.p(true)
    val message = k5.a_2.x(`$composer`, 2131951815)
    val messageStyle = (`$composer`.k(t0_2.b) as s0).i
    r0_2.b(
      message,
      null,
      iconColor,
      0L,
      null,
      null,
      null,
      0L,
      null,
      androidx.compose.ui.text.style.f_2(5),
      0L,
      0,
      false,
      0,
      0,
      null,
      messageStyle,
      `$composer`,
      0,
      0,
      65018,
    )
    `$composer`.p(true)
    // The button is given the same 50f iconSize value as the first argument to h.p, so its
    // position follows the icon's size.
    EventListTextButton(
      h.p(companion, iconSize, 0.0f, 0.0f, 0.0f, 14),
      N(0f, 0f, 0f, 0f),
      k5.a_2.x(`$composer`, 2131951816),
      buttonColor,
      `EventListNoCalendarPermissionKt$EventListNoCalendarPermission$1$2`(launcher, context),
      `$composer`,
      54,
      0,
    )
    `$composer`.p(true)
  }

  // This is outside the skip branch, so the restart object is registered on both skipped and full
  // runs.
  `$composer`.r()?.d =
    `EventListNoCalendarPermissionKt$EventListNoCalendarPermission$2`(
      modifierInternal,
      updateAuthorizationState,
      changed,
      defaultsChanged,
    )
  return
}

/**
 * Fills a box with a lazy list whose content is built from two colors, accountName and userName.
 */
public fun EventListNoSync(
  accountName: String,
  userName: String,
  composer: i_2?,
  changed: Int,
) {
  var `$dirty`: Int
  val `$composer`: m_2 = composer as m_2
  `$composer`.S(-1857400717)
  // Each string slot is set to 4 or 2 (for accountName) or to 32 or 16 (for userName) from f(),
  // but only when the caller left that slot 0. Any other slot value is copied from changed as it
  // is.
  if (changed and 14 == 0) {
    `$dirty` = changed or
        (if (`$composer`.f(accountName)) 4 else 2)
  } else {
    `$dirty` = changed
  }
  if (changed and 112 == 0) {
    `$dirty` = `$dirty` or
        (if (`$composer`.f(userName)) 32 else 16)
  }

  // Example: changed=0 with both f() calls false gives 2|16=18, so the list may be skipped when
  // x() is true.
  if ((`$dirty` and 91) == 18 && `$composer`.x()) {
    `$composer`.L()
  } else {
    val color = f_2.f(`$composer`, 2131099673)
    val color_2 = f_2.f(`$composer`, 2131099822)
    val boxModifier = d_2.e(W.c, f_2.f(`$composer`, 2131099682), E_2.a)
    val boxPolicy = l_2.e(androidx.compose.ui.a_2.a, false)
    val boxHash = `$composer`.P
    val boxLocals = `$composer`.m()
    val boxMaterialized = j_2.c(`$composer`, boxModifier)
    val nodeFactory = androidx.compose.ui.node.g_2.b
    `$composer`.U()
    if (`$composer`.O) {
      `$composer`.l(nodeFactory)
    } else {
      `$composer`.d0()
    }
    androidx.compose.runtime.c_2.R(androidx.compose.ui.node.g_2.e, `$composer`, boxPolicy)
    androidx.compose.runtime.c_2.R(androidx.compose.ui.node.g_2.d, `$composer`, boxLocals)
    val setKeyHash = androidx.compose.ui.node.g_2.f
    if (`$composer`.O || `$composer`.G() != boxHash) {
      K.a_2.w(boxHash, `$composer`, boxHash, setKeyHash)
    }
    androidx.compose.runtime.c_2.R(androidx.compose.ui.node.g_2.c, `$composer`, boxMaterialized)

    val contentPadding = h.b(20f, 0.0f, 2)
    `$composer`.Q(-1442989458)
    // Every changed() call has to run, so the checks are joined without short-circuiting.
    val invalid = ((`$dirty` and 112) == 32)
      .or(
        `$composer`.e(color)
          .or(`$composer`.e(color_2))
          .or((`$dirty` and 14) == 4),
      )
    // Since $dirty already holds resolved slots, plain equality checks are enough here: 32 for
    // userName and 4 for accountName. The two color comparisons come from e() instead.
    var content = `$composer`.G()
    if (invalid || content == androidx.compose.runtime.h.a) {
      val created = `EventListNoSyncKt$EventListNoSync$1$1$1`(color, color_2, accountName, userName)
      `$composer`.a0(created)
      content = created
    }
    val its = content as N5.c_2
    `$composer`.p(false)
    androidx.compose.foundation.lazy.a_2.a(
      null,
      null,
      contentPadding,
      false,
      null,
      null,
      null,
      false,
      its,
      `$composer`,
      384,
      251,
    )
    `$composer`.p(true)
  }

  // Only changed is passed on, because this function takes no defaultsChanged mask.
  `$composer`.r()?.d = `EventListNoSyncKt$EventListNoSync$2`(accountName, userName, changed)
  return
}

/**
 * Checks calendar permissions in order and reacts to the first one that is missing. It reports
 * back only through setPermissionState, permissionCheckLauncher and activateCalendarIntegration.
 */
public fun EventListPermissionCheck(
  authorizationState: EventListPermissionState,
  setPermissionState: N5.c_2,
  permissionCheckLauncher: d.d_2,
  activateCalendarIntegration: N5.a_2,
  composer: i_2?,
  changed: Int,
) {
  val `$composer`: m_2 = composer as m_2
  `$composer`.S(-650279428)
  val current = `$composer`.k(androidx.compose.ui.platform.H_2.b) as Context

  // Any nonzero checkSelfPermission result counts as missing. The function returns at the first
  // missing permission, so the later entries are not checked on that pass.
  for (permission in CalendarPermissions) {
    if (m0.b_2.checkSelfPermission(current, permission) != 0) {
      // From INITIAL, the state only moves to REQUEST and no effect is launched.
      // EventListNoCalendarIntegration calls this only when the state is REQUEST, so that caller
      // never reaches this branch.
      if (authorizationState == EventListPermissionState.INITIAL) {
        setPermissionState.invoke(EventListPermissionState.REQUEST)
        `$composer`.r()?.d =
          `EventListPermissionCheckKt$EventListPermissionCheck$3`(
            authorizationState,
            setPermissionState,
            permissionCheckLauncher,
            activateCalendarIntegration,
            changed,
          )
        return
      }

      // Launched again whenever the authorization state changes.
      androidx.compose.runtime.c_2.e(
        `EventListPermissionCheckKt$EventListPermissionCheck$4`(authorizationState, permissionCheckLauncher, null),
        `$composer`,
        authorizationState,
      )

      // The restart object is registered before each return, and each of the three exits uses its
      // own class with the same arguments.
      `$composer`.r()?.d =
        `EventListPermissionCheckKt$EventListPermissionCheck$5`(
          authorizationState,
          setPermissionState,
          permissionCheckLauncher,
          activateCalendarIntegration,
          changed,
        )

      return
    }
  }

  // This runs on every pass in which both permissions are granted, so both the GRANTED update and
  // activateCalendarIntegration are called again each time.
  setPermissionState.invoke(EventListPermissionState.GRANTED)
  activateCalendarIntegration.invoke()

  `$composer`.r()?.d =
    `EventListPermissionCheckKt$EventListPermissionCheck$2`(
      authorizationState,
      setPermissionState,
      permissionCheckLauncher,
      activateCalendarIntegration,
      changed,
    )
  return
}
