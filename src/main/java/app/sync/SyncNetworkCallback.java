/*
 * Forwards connectivity events to a SyncManagerBase. Availability, loss and capability changes all
 * go into one refresh, which asks the monitor to re-read its network status first and its Wi-Fi
 * status second.
 */
package app.sync;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

/**
 * Network callback that lets the monitor re-read the network and Wi-Fi state whenever a network
 * comes, goes or changes.
 */
public final class SyncNetworkCallback extends ConnectivityManager.NetworkCallback {
    public final SyncManagerBase monitor;
    public final int kind;

    public SyncNetworkCallback(SyncManagerBase monitor, int kind) {
        this.monitor = monitor;
        this.kind = kind;
    }

    /**
     * The Network and capabilities passed in are ignored, because the monitor reads the current
     * state itself, so every event costs both refreshes.
     */
    private void refresh() {
        monitor.refreshNetworkStatus();
        monitor.refreshWifiStatus();
    }

    @Override
    public void onAvailable(Network network) {
        refresh();
    }

    @Override
    public void onLost(Network network) {
        refresh();
    }

    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        refresh();
    }
}
