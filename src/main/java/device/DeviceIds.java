/*
 * Supplies device identifiers, preferring values cached in preferences. getDeviceId tries a stored
 * fallback id, then the OAID, then the IMEI below API level 29, and finally creates and stores a
 * random UUID. getOaid and requestOaid share the "Oaid" preference, which requestOaid fills from
 * the Umeng SDK callback.
 */
package device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import com.umeng.commonsdk.UMConfigure;
import com.fenvorix.spk.App;
import com.fenvorix.spk.utils.LogUtils;
import com.fenvorix.spk.utils.PrefsUtils;

public class DeviceIds {
    public DeviceIds() {
    }

    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        String androidId = PrefsUtils.getString2(context,"FallbackDeviceId");
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        androidId = getOaid(context);
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        if (Build.VERSION.SDK_INT < 29) {
            androidId = getImei(context);
            if (!TextUtils.isEmpty(androidId)) {
                return androidId;
            }
        }
        // Reaching here means every source was empty. The UUID generated below is saved, so later
        // calls return it from the first lookup instead of creating a new value.
        androidId = PrefsUtils.getString2(context,"FallbackDeviceId");
        if (TextUtils.isEmpty(androidId)) {
            androidId = java.util.UUID.randomUUID().toString();
            PrefsUtils.putString2(context,"FallbackDeviceId", androidId);
        }
        return TextUtils.isEmpty(androidId) ? "" : androidId;
    }

    public static String getOaid(Context context) {
        // A one-element array lets the lambda write the result, because a lambda cannot assign a
        // local variable.
        final String[] oaid = new String[1];
        String oaidPrefs = PrefsUtils.getString2(context,"Oaid");
        if (TextUtils.isEmpty(oaidPrefs)) {
            requestOaid(context, oaid1 -> oaid[0] = oaid1);
        }else{
            oaid[0] = oaidPrefs;
        }
        // When nothing is cached, the result holds the OAID only if the callback ran before this
        // return. Otherwise, or when the OAID is null, "" is returned.
        return oaid[0] == null ? "" : oaid[0];
    }

    public static void requestOaid(Context context, final OaidCallback callback) {
        String oaidPrefs = PrefsUtils.getString2(context,"Oaid");
        if (TextUtils.isEmpty(oaidPrefs)) {
            // The SDK result is cached under "Oaid" before the callback runs, so later getOaid and
            // getDeviceId calls read it from preferences.
            UMConfigure.getOaid(context, result -> {
                PrefsUtils.putString2(context,"Oaid",result);
                callback.onSuccess(result);
            });
        }else{
            callback.onSuccess(oaidPrefs);
        }
    }

    public static String getGaid(Context context) {
        return "";
    }

    @SuppressLint("HardwareIds")
    public static String getImei(Context context) {
        return "";
    }

    public static String getMacAddress(Context context) {
        return "";
    }

    public static String getUserAgent() {
        String webUserAgent = "";
        try {
            WebView webView = new WebView(App.instance.getApplicationContext());
            try {
                webUserAgent = webView.getSettings().getUserAgentString();
            } finally {
                // destroy runs in finally, so the WebView is released even when reading its
                // settings throws.
                webView.destroy();
            }
        } catch (RuntimeException e) {
            LogUtils.logInfo("SPK_ERROR","Error msg:"+e.getMessage());

        }
        // A caught failure or a null user agent yields "".
        if (!TextUtils.isEmpty(webUserAgent)) {
           return webUserAgent;
        }
        return  "";
    }
}
