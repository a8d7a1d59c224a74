// Copy of served libraries, moved here unchanged out of SystemEventReceiver.onReceive (R8 had merged
// these receivers into it by kind; nothing in the app constructs kinds 1, 2, 6 or 7):
//   kind 1: androidx.media3:media3-exoplayer AudioCapabilitiesReceiver.HdmiAudioPlugBroadcastReceiver
//   kind 2: androidx.work:work-runtime BatteryChargingTracker / BatteryNotLowTracker / StorageNotLowTracker
//   kind 7 (else): androidx.media3:media3-common NetworkTypeObserver.Receiver
//   kind 6: androidx.appcompat:appcompat AppCompatDelegateImpl.AutoNightModeManager receiver (onChange)
// Not compiled (build-excluded.txt).

import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyManager
import audio.AudioOutputCapabilities
import audio.AudioOutputMonitor
import media.NetworkTypeCallback
import media.NetworkTypeMonitor
import media.Platform
import storage.FileStore
import trackers.BatteryLevelTrackerLog
import trackers.ChargingTrackerLog
import trackers.ConstraintTracker
import trackers.StorageTrackerLog

            1 -> {
                // The sticky broadcast delivered at registration carries an old state and is
                // ignored; only later changes are reported.
                if (!isInitialStickyBroadcast()) {
                    val fragment = vm as AudioOutputMonitor
        			fragment.onCapabilitiesChanged(AudioOutputCapabilities.fromIntent(context, intent, fragment.attributes, fragment.outputDevice))
                }
            }
            2 -> {
                val tracker = vm as ConstraintTracker
                // Types 0 and 1 are matched explicitly; every other type value falls to the
                // storage branch below.
                when (tracker.type) {
            // For all three tracker types, intent!! makes a non-null intent a precondition; a null
            // one throws NullPointerException before anything is logged.
            0 -> {
            	// Charging state: connected and CHARGING mean true, disconnected and DISCHARGING
            	// mean false; other actions leave the state unchanged.
            	val action: String? = intent!!.getAction()
            	if (action != null) {
            		// Every non-null action is logged, including actions that match no case and
            		// leave the state unchanged.
            		androidx.work.Logger.get().a(ChargingTrackerLog.TAG, "Received " + action)
            		when (action) {
            			"android.intent.action.ACTION_POWER_CONNECTED" -> { tracker.setState(true) }
						"android.intent.action.ACTION_POWER_DISCONNECTED" -> { tracker.setState(false) }
						"android.os.action.CHARGING" -> { tracker.setState(true) }
						"android.os.action.DISCHARGING" -> { tracker.setState(false) }
            		}
            	}
            }
            1 -> {
            	// Battery state: OKAY sets true, LOW sets false.
            	if (intent!!.getAction() != null) {
            		androidx.work.Logger.get().a(BatteryLevelTrackerLog.TAG, "Received " + intent.getAction())
            		val action: String? = intent.getAction()
            		if (action != null) {
            			when (action) {
            			    Intent.ACTION_BATTERY_OKAY -> { tracker.setState(true) }
            				Intent.ACTION_BATTERY_LOW -> { tracker.setState(false) }
            			}
            		}
            	}
            }
            else -> {
            	// A later ACTION_DEVICE_STORAGE_OK sets the state back to true after a LOW; any
            	// other action is logged and ignored.
            	if (intent!!.getAction() != null) {
            		androidx.work.Logger.get().a(StorageTrackerLog.TAG, "Received " + intent.getAction())
            		val action: String? = intent.getAction()
            		if (action != null) {
            			when (action) {
            				// Storage state is inverted: LOW sets false, OK sets true.
            				Intent.ACTION_DEVICE_STORAGE_LOW -> { tracker.setState(false); }
            				Intent.ACTION_DEVICE_STORAGE_OK -> { tracker.setState(true); }
            			}
            		}
            	}
            }
		}
            }
            else -> {
                // Result codes: 0 unknown, 1 disconnected, otherwise a code chosen from the active
                // network type and subtype.
                val cm = context.getSystemService("connectivity") as ConnectivityManager?
        		// Network type code: 0 when it cannot be determined, 1 when disconnected.
        		val device = run {
        		    // The nullable cast above lets a missing connectivity service reach this 0
        		    // result instead of throwing.
        		    if (cm == null) return@run 0
        		    // getActiveNetworkInfo throws SecurityException without the network-state
        		    // permission; that case also yields 0.
        		    val ni: NetworkInfo? = try {
            		    cm.getActiveNetworkInfo()
        		    } catch (se: SecurityException) {
        		        return@run 0
        		    }
        		    // A null active network, or one that is not connected, yields 1 before the
        		    // type is looked at.
        		    if ((ni == null) || !ni.isConnected()) return@run 1
    		// Example traces: type 0 with subtype 13 gives 5; type 4 with subtype 1 gives 3; type
    		// 0 with subtype 20 gives 9 on API 29 and 0 below it; an unlisted subtype gives 6; an
    		// unlisted type gives 8.
    		when (ni.getType()) {
      	        1 -> {2}
                0, 4, 5 -> {
          	    		when (ni.getSubtype()) {
               		    	1, 2 -> {3}
               		    	13 -> {5}
               		    	18 -> {2}
               		    	3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 14, 15, 17 -> {4}
               		    	// Subtype 20 is mapped only from API 29 on; on older releases it stays
               		    	// unknown.
               		    	20 -> {if (Platform.SDK_INT >= 29) 9 else 0}
               		    	else -> 6
          	    		}
      		    	} 
                6 -> {5}
                9 -> {7}
                else -> 8
    		}
		}
        		val monitor = vm as NetworkTypeMonitor
        		// On API 31 and later, code 5 is refined through a telephony callback that is
        		// registered and at once unregistered; if that throws, 5 is reported as it is.
        		if ((Platform.SDK_INT >= 31) && (device == 5)) {
		    try {
			// A null telephony service fails the non-null cast with a RuntimeException, which the
			// catch below turns into a plain report of 5.
			val tel: TelephonyManager = context.getSystemService("phone") as TelephonyManager
			val callback = NetworkTypeCallback(monitor)
			// The callback is given the same monitor, so whatever it reports reaches the monitor
			// that would otherwise receive 5.
			tel.registerTelephonyCallback(context.getMainExecutor(), callback)
			tel.unregisterTelephonyCallback(callback)
		    } catch (ex: RuntimeException) {
			NetworkTypeMonitor.updateNetworkType(5, monitor)
		    }
        		} else {
		    // Every code other than 5, and 5 below API 31, reaches the monitor unchanged.
		    NetworkTypeMonitor.updateNetworkType(device, monitor)
        		}
            }
            /**
             * Kind 6 forwards each event to the store without reading the intent or its action.
             */
            6 -> {
                (vm as FileStore).onSystemEvent()
            }
