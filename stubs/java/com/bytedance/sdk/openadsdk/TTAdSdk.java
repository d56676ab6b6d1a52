// Stand-in for the Pangle/CSJ ad SDK (not served). It loads no ad: start() reports the SDK ready and every splash load
// reports an error, so the app's splash moves on.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TTAdSdk {

    static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final TTAdManager MANAGER = new TTAdManager();

    public interface Callback {
        void success();

        void fail(int code, String message);
    }

    public static void init(Context context, TTAdConfig config) {
    }

    public static void start(final Callback callback) {
        MAIN.post(callback::success);
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
