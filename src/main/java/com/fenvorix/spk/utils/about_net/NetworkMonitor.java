/*
 * Classifies the active network as none, Wi-Fi, mobile or other through ConnectivityManager, and
 * derives a plain connected flag from that state. App.instance must already be set, because it
 * supplies the context for the system service.
 */
package com.fenvorix.spk.utils.about_net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenvorix.spk.App;

/**
 * 当前网络状态（ConnectivityManager 的活动网络）
 */
public class NetworkMonitor {

    public enum NetworkState {
        NETWORK_NO,
        NETWORK_WIFI,
        NETWORK_MOBILE,
        NETWORK_OTHER
    }

    public static NetworkState getCurrentState() {
        ConnectivityManager cm = (ConnectivityManager) App.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service, a missing active network and a network that is not connected all
        // count as NETWORK_NO.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetworkState.NETWORK_NO;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetworkState.NETWORK_WIFI;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return NetworkState.NETWORK_MOBILE;
        }
        return NetworkState.NETWORK_OTHER;
    }

    public static boolean isConnected() {
        // Any state other than NETWORK_NO counts as connected, including NETWORK_OTHER.
        return getCurrentState() != NetworkState.NETWORK_NO;
    }
}
