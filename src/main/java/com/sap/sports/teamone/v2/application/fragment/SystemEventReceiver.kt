/*
 * Receives broadcasts on behalf of several owners, with kind deciding what vm is cast to and how
 * the intent is handled. Kinds 0, 3, 4 and 5 act; any other kind ignores the broadcast, and every
 * kind ignores a null intent. Kinds 3 and 4 forward any intent that has an action, while kinds 0
 * and 5 react only to specific actions.
 */
package com.sap.sports.teamone.v2.application.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.sap.sports.teamone.base.logon.LogonActivity
import com.sap.sports.teamone.v2.application.BaseActivity
import app.util.Logger

// One receiver for several owners; kind selects how vm handles the broadcast.
class SystemEventReceiver(
    val vm: Any,
    val kind: Int
) : BroadcastReceiver() {

override fun onReceive(context: Context, intent: Intent?) {
		when (kind) {
            // The log line is built only when Logger is enabled. It shows the "reason" extra as -1
            // when that extra is absent.
            0 -> {
                if (intent != null) {
                    if (intent.getAction() != null) {
                        if (Logger.isEnabled()) {
                            val action = intent.getAction()
                            val intExtra =
                                intent.getIntExtra(
                                    "reason",
                                    -1
                                )
                            Logger.debug(
                                SystemEventReceiver::class.java,
                                "received broadcast $action $intExtra"
                            )
                        }
                        // Only the "Error" action makes SettingsFragment refresh its error log
                        // summary; other actions are just logged.
                        if ("Error" == intent.getAction()) {
                        	val fragment = vm as SettingsFragment
                        	fragment.updateErrorLogSummary()
                        }
                    }
                }
            }
            // The intent is passed on unchanged, so BaseActivity's handleIntent decides what each
            // action means.
            3 -> {
                if (intent != null) {
                    if (intent.getAction() != null) {
                        (vm as BaseActivity).handleIntent(intent)
                    }
                }
            }
            4 -> {
                if (intent != null) {
                    if (intent.getAction() != null) {
                        (vm as BaseFragment).onBroadcastReceived(intent)
                    }
                }
            }
            5 -> {
                if (intent != null) {
                    // Kind 5 reacts only to the "network" action. A missing "online" extra counts
                    // as offline (false), and the activity's current serverState is passed along
                    // with it.
                    if ("network" == intent.getAction()) {
                        val onlineValue =
                            intent.getBooleanExtra("online", false)
                        val fragment = vm as LogonActivity
                        fragment.updateLogonButton(fragment.serverState, onlineValue)
                    }
                }
            }
		}
	}
}
