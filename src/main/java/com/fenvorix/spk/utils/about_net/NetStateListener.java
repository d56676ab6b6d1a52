/*
 * Callback contract for connectivity: either a new non-empty state or loss of network.
 */
package com.fenvorix.spk.utils.about_net;

/**
 * 网络监听
 */
public interface NetStateListener {
    void onStateChanged(NetworkMonitor.NetworkState currentState);

    void onNetworkLost();
}
