/*
 * Builds the Health Connect integration dialog body as a lambda over a composer and flags. It
 * emits two nested layout nodes through the same sequence of composer calls, places
 * HealthConnectIntegrationScreen inside the inner one, and places a close text button after the
 * inner node. The screen reads the availability state and the model's Boolean states. Its
 * callbacks write back into the model: download opens through the model's healthConnect, the
 * permission request launches healthPermissionsLauncher with the model's permissions, and toggling
 * updates both the state and a stored preference. The close button resets permissionRequested.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.healthConnect

import I2.PreferenceManager2
import K.ErrorLogger
import N5.ComposableFunction2
import O4.SyncManagerBase
import android.content.Context
import androidx.activity.compose.f_2
import androidx.compose.foundation.d_2
import androidx.compose.foundation.layout.W
import androidx.compose.foundation.layout.l_2
import androidx.compose.foundation.layout.o_2
import androidx.compose.foundation.layout.r_2
import androidx.compose.runtime.Y_2
import androidx.compose.runtime.c_2
import androidx.compose.runtime.i_2
import androidx.compose.runtime.m_2
import androidx.compose.ui.graphics.E_2
import androidx.compose.ui.j_2
import androidx.compose.ui.k_2
import androidx.compose.ui.node.g_2
import androidx.compose.ui.platform.H_2
import app.core.AppBootstrap
import com.sap.sports.teamone.R
import com.sap.sports.teamone.v2.healthConnect.HealthConnectAvailability
import com.sap.sports.teamone.v2.ui.compose.eventList.EventListTextButton
import com.sap.sports.teamone.v2.ui.compose.eventList.model.HealthConnectModel
import d3.ColorResources
import d3.Setting

// Content of the Health Connect integration dialog: the integration screen in a column and a close button on top.
internal class HealthConnectIntegrationDialogContent(private val viewModel: HealthConnectModel, private val availability: Y_2, private val healthPermissionsLauncher: f_2) : ComposableFunction2<i_2, Int> {
    override fun invoke(composer: i_2?, changedFlags: Int) {
        // The body runs unless the masked flags equal 0x02 and x() also returns true. For example,
        // flags 0x03 give 0x03 and 0x0B = 0x03, so the body runs whatever x() returns; flags 0x02
        // leave the choice to x(), and L() runs otherwise.
        if ((changedFlags and 0x0B) != 0x02 || !(composer as m_2).x()) {
            val composerImpl = composer as m_2

            val bottom = k_2.a

            // The outer node's modifier combines W.c with the blue_hotline colour, resolved
            // through the composer, and E_2.a.
            val context = d_2.e(W.c, ColorResources.colorResource(composer, R.color.blue_hotline), E_2.a)

            val permissions = l_2.e(androidx.compose.ui.a_2.a, false)
            // P is read before U() so it can be compared with G() once the node's values are
            // written.
            val downloadHealthConnect = composerImpl.P
            val str = composerImpl.m()
            val surfaceColor = j_2.c(composer, context)

            val bundle = g_2.b
            composerImpl.U()

            val progressIndicatorKt = composerImpl.O
            // O chooses between l(bundle) and d0(); both paths reach the same three c_2.R writes.
            if (progressIndicatorKt) {
                composerImpl.l(bundle)
            } else {
                composerImpl.d0()
            }

            c_2.R(g_2.e, composer, permissions)
            c_2.R(g_2.d, composer, str)

            // The key hash is written only when O is true or G() differs from the P value read
            // earlier.
            if (composerImpl.O || composerImpl.G() != downloadHealthConnect) {
                ErrorLogger.setCompositeKeyHash(
                    downloadHealthConnect,
                    composerImpl,
                    downloadHealthConnect,
                    g_2.f
                )
            }

            c_2.R(g_2.c, composer, surfaceColor)

            val getInt = o_2.b
            // The inner node repeats the outer node's steps with base modifier bottom, and it
            // keeps its own P value for the comparison that follows.
            val updateLatestEventOrStartNewOne = r_2.a(androidx.compose.foundation.layout.g_2.c, androidx.compose.ui.a_2.B, composer, 0)
            val loadFileSyncChangesForDate = composerImpl.P

            val initialTintMode = composerImpl.m()
            val tintList = j_2.c(composer, bottom)

            composerImpl.U()
            val statusBarBackground = composerImpl.O
            if (statusBarBackground) {
                composerImpl.l(bundle)
            } else {
                composerImpl.d0()
            }

            c_2.R(g_2.e, composer, updateLatestEventOrStartNewOne)
            c_2.R(g_2.d, composer, initialTintMode)

            if (composerImpl.O || composerImpl.G() != loadFileSyncChangesForDate) {
                ErrorLogger.setCompositeKeyHash(
                    loadFileSyncChangesForDate,
                    composerImpl,
                    loadFileSyncChangesForDate,
                    g_2.f
                )
            }

            c_2.R(g_2.c, composer, tintList)

            // availability.value must be a HealthConnectAvailability and both model values must be
            // Booleans, or the casts throw ClassCastException; showActivityData is passed as null.
            HealthConnectIntegrationScreen(
                availability = availability.value as HealthConnectAvailability,
                onDownloadClickListener = {
                    viewModel.healthConnect.openHealthConnectDownload()
                },
                onOpenPermissionsRequest = {
                    healthPermissionsLauncher.a(viewModel.permissions)
                },
                integratedHealthConnect = viewModel.healthConnectActive.value as Boolean,
                openSettingsWhenPermissionDenied = viewModel.permissionsGranted.value as Boolean,
                showActivityData = null,
                toggleHealthConnectActive = { isChecked ->
                    viewModel.healthConnectActive.value = isChecked

                    val settings: Setting = AppBootstrap.settings
                    val updatedPref = PreferenceManager2.getDefaultSharedPreferences(SyncManagerBase.appContext)
                        .edit()
                        .putBoolean("prefHealthConnectActive", isChecked)

                    updatedPref.apply()

                },
                composer = composer,
                changed = 0,
                changed1 = 0x20
            )

            // This p(true) follows the screen and pairs with the second U(); the button is emitted
            // after it, so it sits in the outer node, which the final p(true) ends.
            composerImpl.p(true)

            // The label comes from the Context returned by k(H_2.b) and is re-read on every run of
            // the body.
            val desc = (composerImpl.k(H_2.b) as Context).getString(R.string.close)

            val box = getInt.b(
                androidx.compose.foundation.layout.h.p(bottom, 0.0f, 0.0f, 12f, 0.0f, 11),
                androidx.compose.ui.a_2.x
            )

            // Clicking only clears permissionRequested and leaves healthConnectActive and the
            // stored preference unchanged.
            EventListTextButton(
                modifier = box,
                icon = null,
                text = desc,
                contentDescription = 0L,

                onClick = {
                    viewModel.permissionRequested.value = false
                },
                composer = composer,
                changed = 0,
                changed1 = 10
            )

            composerImpl.p(true)
        } else {
            (composer as m_2).L()
        }
        return
    }
}
