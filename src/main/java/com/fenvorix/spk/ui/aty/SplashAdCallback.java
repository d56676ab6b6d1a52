/*
 * Receives the ad SDK start result for SplashAd3Activity: success goes on to load the splash ad,
 * and failure turns the ad preference off and moves the flow on.
 */
package com.fenvorix.spk.ui.aty;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.fenvorix.spk.utils.PrefsUtils;

public class SplashAdCallback implements TTAdSdk.Callback {

    public final SplashAd3Activity activity;

    public SplashAdCallback(SplashAd3Activity activity) {
        this.activity = activity;
    }

    @Override
    public void success() {
        activity.initAdNative();
    }

    @Override
    public void fail(int code, String message) {
        PrefsUtils.putBoolean2(activity, "PREFERENCE_OPEN_ADV", false);
        activity.showNextStep();
    }
}
