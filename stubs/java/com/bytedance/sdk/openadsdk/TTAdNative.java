// Stand-in for the Pangle/CSJ ad SDK (not served): a splash load never yields an ad and reports an error.
package com.bytedance.sdk.openadsdk;

public class TTAdNative {

    public interface CSJSplashAdListener {
        void onSplashLoadSuccess(CSJSplashAd ad);

        void onSplashLoadFail(CSJAdError error);

        void onSplashRenderSuccess(CSJSplashAd ad);

        void onSplashRenderFail(CSJSplashAd ad, CSJAdError error);
    }

    public void loadSplashAd(AdSlot adSlot, final CSJSplashAdListener listener, int timeoutMillis) {
        TTAdSdk.MAIN.post(() -> listener.onSplashLoadFail(new CSJAdError(-1, "no ad: ad SDK not present")));
    }
}
