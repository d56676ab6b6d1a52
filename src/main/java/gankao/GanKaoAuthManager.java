package gankao;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;


import api.ApiConstants;
import app.image.AuthConfigClient;

/**
 * The course service may be called once its key pair (app config "gankao_key") is loaded; checkAuth loads it
 * when missing and answers on the main thread.
 */
public final class GanKaoAuthManager {

    public interface Callback {
        void onResult(boolean success);
    }

    public static boolean isAuthorized() {
        return !TextUtils.isEmpty(ApiConstants.apiKeyId) && !TextUtils.isEmpty(ApiConstants.apiKeySecret);
    }

    public static void checkAuth(Callback callback) {
        if (isAuthorized()) {
            callback.onResult(true);
            return;
        }
        AuthConfigClient.fetchAppConfig("gankao_key", list -> {
            if (list != null && !list.isEmpty()) {
                ApiConstants.apiKeyId = list.get(0).getKeyId();
                ApiConstants.apiKeySecret = list.get(0).getKeySecret();
            }
            new Handler(Looper.getMainLooper()).post(() -> callback.onResult(isAuthorized()));
        });
    }
}
