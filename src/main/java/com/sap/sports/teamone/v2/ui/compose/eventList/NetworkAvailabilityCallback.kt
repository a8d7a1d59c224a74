/*
 * Reports network changes into a coroutine channel, sending true when a network becomes available
 * and false when one is lost.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList

import android.net.ConnectivityManager
import android.net.Network
import kotlinx.coroutines.channels.ProducerScope

class NetworkAvailabilityCallback(val networkChannel: ProducerScope<Boolean>) : ConnectivityManager.NetworkCallback() {

    override fun onAvailable(network: Network) {
        super.onAvailable(network)
        // trySend never suspends, and its failure result is ignored, so a value is dropped if the
        // channel is full or closed.
        this.networkChannel.trySend(true)
    }

    override fun onLost(network: Network) {
        super.onLost(network)
        this.networkChannel.trySend(false)
    }
}
