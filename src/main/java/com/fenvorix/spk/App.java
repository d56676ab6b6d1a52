package com.fenvorix.spk;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.fenvorix.spk.event.NetEvent;
import com.fenvorix.spk.gankao.model.response.GradesModel;
import com.fenvorix.spk.model.NjInfo;
import com.fenvorix.spk.model.UserEntity;
import com.fenvorix.spk.model.xkw.XkwNjInfo;
import com.fenvorix.spk.utils.PrefsUtils;
import com.fenvorix.spk.utils.ScreenCastHelper;
import com.fenvorix.spk.utils.VendorChannelUtils;
import com.fenvorix.spk.utils.about_net.NetStateChangeReceiver;
import com.fenvorix.spk.utils.about_net.NetStateListener;
import com.fenvorix.spk.utils.about_net.NetworkMonitor;
import com.fenvorix.spk.widget.video.CustomExo2PlayerManager;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.commonsdk.UMConfigure;

import org.greenrobot.eventbus.EventBus;

/**
 * Application: start-up calls and the process-wide caches of the user, the grade (NjInfo), the
 * xkw grade (XkwNjInfo) and the gankao grades, all read from PrefsUtils.
 */
public class App extends Application {

    public static App instance;

    public static UserEntity userEntity;
    public static NjInfo njInfo;
    public static XkwNjInfo xkwNjInfo;
    public static GradesModel gradesModel;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // legacy files first: run after the encryption it would write plain text into the encrypted file
        PrefsUtils.migrateLegacyPrefs(this);
        PrefsUtils.migrateToEncrypted(this);
        reloadAllCaches();
        NetStateChangeReceiver.init(this);
        NetStateChangeReceiver.addListener(new NetStateListener() {
            @Override
            public void onStateChanged(NetworkMonitor.NetworkState currentState) {
                EventBus.getDefault().post(new NetEvent());
            }

            @Override
            public void onNetworkLost() {
            }
        });
        ScreenCastHelper.init(this);
        PlayerFactory.setPlayManager(CustomExo2PlayerManager.class);
        UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", VendorChannelUtils.getChannelName());
        if (PrefsUtils.getBoolean2(this, "isAgreement")) {
            initAfterAgreement();
        }
    }

    /**
     * SDKs that may only start after the user accepted the agreement (SplashAd3Activity).
     */
    public void initAfterAgreement() {
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", VendorChannelUtils.getChannelName(), UMConfigure.DEVICE_TYPE_PHONE, "");
        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false).registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * Splash ad SDK; SplashAd3Activity calls TTAdSdk.start right after.
     */
    public void initAdSdk() {
        TTAdSdk.init(this, new TTAdConfig.Builder()
                .appId("YOUR_CSJ_APP_ID")
                .appName(getString(R.string.app_name))
                .build());
    }

    private PackageInfo getPackageInfo() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (Exception e) {
            return new PackageInfo();
        }
    }

    /** versionCode of this build, as the server's versionCode field wants it. */
    public String getVersionCode() {
        return String.valueOf(getPackageInfo().versionCode);
    }

    /** versionName of this build (channel tag "A_<channel>_v<buildCode>"). */
    public String getBuildCode() {
        return getPackageInfo().versionName;
    }

    public String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }

    // ---------- user ----------

    /** Never null: an empty UserEntity when logged out. */
    public static UserEntity getUserEntity() {
        if (userEntity == null) {
            reloadUser();
        }
        return userEntity;
    }

    public static UserEntity getUserInfo() {
        return getUserEntity();
    }

    public static UserEntity k() {
        return getUserEntity();
    }

    public static void reloadUser() {
        UserEntity user = PrefsUtils.getUserEntity(instance);
        userEntity = user != null ? user : new UserEntity();
    }

    // ---------- grade ----------

    public static NjInfo getNjInfo() {
        if (njInfo == null) {
            reloadNjInfo();
        }
        return njInfo;
    }

    public static NjInfo getCurrentNj() {
        return getNjInfo();
    }

    public static void reloadNjInfo() {
        njInfo = PrefsUtils.getNjInfo(instance);
    }

    public static void reloadCurrentNj() {
        reloadNjInfo();
    }

    public static XkwNjInfo getXkwNjInfo() {
        if (xkwNjInfo == null) {
            reloadXkwNjInfo();
        }
        return xkwNjInfo;
    }

    public static XkwNjInfo getCurrentNjInfo() {
        return getXkwNjInfo();
    }

    public static XkwNjInfo getSelectedNj() {
        return getXkwNjInfo();
    }

    public static void reloadXkwNjInfo() {
        xkwNjInfo = PrefsUtils.getXkwNjInfo(instance);
    }

    /** Null until a gankao grade was stored. */
    public static GradesModel getGradesModel() {
        if (gradesModel == null) {
            reloadGradesModel();
        }
        return gradesModel;
    }

    public static GradesModel getSelectedGrade() {
        return getGradesModel();
    }

    public static GradesModel getGrade() {
        return getGradesModel();
    }

    public static void reloadGradesModel() {
        gradesModel = PrefsUtils.getGradeInfo(instance);
    }

    /** Re-reads every cache from prefs, e.g. after login, logout or a new grade. */
    public static void reloadAllCaches() {
        reloadUser();
        reloadNjInfo();
        reloadXkwNjInfo();
        reloadGradesModel();
    }
}
