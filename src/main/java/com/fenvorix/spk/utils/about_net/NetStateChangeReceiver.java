/*
 * Tracks connectivity as one shared NetworkState and tells registered listeners only when that
 * state changes. Two sources feed setState: a ConnectivityManager network callback registered by
 * init, which re-posts each event to the main looper, and the connectivity broadcast handled in
 * onReceive. The listener list lives on the single instance reached through InstanceHolder, and
 * the static addListener and removeListener edit it. A change to NETWORK_NO is reported through
 * onNetworkLost, and any other change through onStateChanged with the new state.
 */
package com.fenvorix.spk.utils.about_net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Handler;
import android.os.Looper;

import com.fenvorix.spk.utils.about_net.NetworkMonitor.NetworkState;

import java.util.ArrayList;
import java.util.List;

public class NetStateChangeReceiver extends BroadcastReceiver {

    public static class InstanceHolder {
        /**
         * Built once, when InstanceHolder is first touched. Its currentState is captured from
         * NetworkMonitor at that moment.
         */
        public static final NetStateChangeReceiver INSTANCE = new NetStateChangeReceiver();

        public static NetStateChangeReceiver getInstance() {
            return INSTANCE;
        }
    }

    public ConnectivityManager connectivityManager;
    public ConnectivityManager.NetworkCallback networkCallback;
    /**
     * Seeded with the state at construction, so a later setState carrying that same value reports
     * nothing.
     */
    public NetworkState currentState = NetworkMonitor.getCurrentState();
    public final List<NetStateListener> listeners = new ArrayList<>();
    /**
     * Network callbacks may arrive on another thread. They are posted through this handler so that
     * setState and the listeners run on the main looper.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public final void setState(NetworkState newState) {
        // Repeated reports of the same state are dropped. For example, onAvailable firing for a
        // second network that yields the same state notifies nobody.
        if (currentState == newState) {
            return;
        }
        currentState = newState;
        if (currentState == NetworkState.NETWORK_NO) {
            // Listeners are called in the order they were added.
            for (NetStateListener listener : listeners) {
                listener.onNetworkLost();
            }
        } else {
            for (NetStateListener listener : listeners) {
                listener.onStateChanged(newState);
            }
        }
    }

    public static void addListener(NetStateListener listener) {
        if (listener == null) {
            return;
        }
        List<NetStateListener> listeners = InstanceHolder.getInstance().listeners;
        // contains uses equals, so a listener added twice is still called only once per change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void init(Context ctx) {
        InstanceHolder.getInstance().registerCallback(ctx);
    }

    public final void registerCallback(Context ctx) {
        // Once a manager is stored, later init calls return here, so the callback is registered at
        // most once.
        if (this.connectivityManager != null) {
            return;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Nothing is stored when the service is unavailable, so a later init call can try again.
        if (connectivityManager == null) {
            return;
        }
        this.connectivityManager = connectivityManager;

        // Only networks that offer internet capability drive this callback.
        NetworkRequest request = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build();

        this.networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                // The state is read on the callback's own thread at event time, and that value is
                // what gets posted.
                NetworkState state = NetworkMonitor.getCurrentState();
                mainHandler.post(() -> onNetworkAvailable(state));
            }

            @Override
            public void onLost(Network network) {
                // Any lost matching network sets NETWORK_NO, whichever network it was.
                mainHandler.post(this::onNetworkLost);
            }

            public final void onNetworkAvailable(NetworkState state) {
                setState(state);
            }

            public final void onNetworkLost() {
                setState(NetworkMonitor.NetworkState.NETWORK_NO);
            }

        };
        connectivityManager.registerNetworkCallback(request, this.networkCallback);
    }

    //监听网络状态变化
    @Override
    public void onReceive(Context c, Intent intent) {
        // Other intents are ignored. On a connectivity broadcast the state is read again from
        // NetworkMonitor rather than taken from the intent.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            setState(NetworkMonitor.getCurrentState());
        }
    }

    public static void removeListener(NetStateListener listener) {
        if (listener == null) {
            return;
        }
        List<NetStateListener> listeners = InstanceHolder.getInstance().listeners;
        if (listeners == null) {
            return;
        }
        // remove matches by equals; removing a listener that is not present does nothing.
        listeners.remove(listener);
    }
}
