/*
 * Decides whether an incoming Activity intent should be ignored, based on its referrer host. A
 * missing Activity or intent is dropped. An unknown referrer is let through. A referrer equal to
 * the WeChat package or to this app's package is kept. Any other referrer is dropped, whether or
 * not it carries WeChat callback extras.
 */
package app.guard;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

/**
 * 微信回调防伪造：丢弃来源既非微信也非本应用的 intent（即使带有微信回调参数）。
 */
public final class WxCallbackGuard {

    private static final String TAG = "WxCallbackGuard";

    /**
     * 判断传入的 intent 是否应丢弃。
     * @param activity 接收 intent 的 Activity
     * @param intent 启动 intent
     * @return true 表示来源不可信，应丢弃
     */
    public static boolean shouldDropCallback(Activity activity, Intent intent) {
        if (activity == null || intent == null) return true;
        String referrerHost = getReferrerHost(activity);
        if (TextUtils.isEmpty(referrerHost)) return false; // 取不到来源时放行
        if ("com.tencent.mm".equals(referrerHost)
                || activity.getPackageName().equals(referrerHost)) {
            return false;
        }
        if (intent.hasExtra("_mmessage_content") || intent.hasExtra("_wxapi_command_type")) {
            Log.w(TAG, "drop forged wx callback from " + referrerHost);
            return true;
        }
        Log.w(TAG, "drop forged wx callback from " + referrerHost);
        return true;
    }

    public static String getReferrerHost(Activity activity) {
        try {
            Uri referrer = activity.getReferrer();
            return referrer != null ? referrer.getHost() : null;
        } catch (Throwable ignored) {
            return null;
        }
    }
}
