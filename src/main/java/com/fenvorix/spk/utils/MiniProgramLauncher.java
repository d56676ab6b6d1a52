/*
 * Opens a page of one mini program in WeChat through the WeChat OpenSDK. launchMiniProgram
 * resolves a context, creates and registers the SDK API object, checks that WeChat is installed
 * and sends a launch request for the release build; each failed check shows a toast and stops.
 */
package com.fenvorix.spk.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.fenvorix.spk.App;
import com.fenvorix.spk.R;

/**
 * 拉起微信小程序（WXLaunchMiniProgram）统一入口。
 */
public final class MiniProgramLauncher {

    public static Context getContextOrDefault(Context context) {
        // Toasts and the SDK fall back to the application context when the caller passes none.
        return context != null ? context : App.instance;
    }

    /**
     * 创建并注册微信 API。
     */
    public static IWXAPI createWxApi(Context context) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");
        return api;
    }

    /**
     * 判断已安装微信，未安装 Toast 并返回 false。
     */
    public static boolean isWeChatInstalled(Context context, IWXAPI api) {
        if (api.isWXAppInstalled()) {
            return true;
        }
        Toast.makeText(context, R.string.wechat_not_installed_pay, Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * 拉起指定路径的微信小程序。
     *
     * @param context 上下文，为 null 时使用 App.instance
     * @param path    小程序页面路径，传 null 或空时使用默认「我的」页面
     */
    public static void launchMiniProgram(Context context, String path) {
        Context ctx = getContextOrDefault(context);
        if (TextUtils.isEmpty("YOUR_MINI_PROGRAM_ORIGINAL_ID")) {
            Toast.makeText(ctx, "未配置小程序原始ID（gh_ 开头）：Constants.WX_MINI_PROGRAM_USER_NAME", Toast.LENGTH_LONG).show();
            return;
        }
        IWXAPI api = createWxApi(ctx);
        if (!isWeChatInstalled(ctx, api)) {
            return;
        }
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINI_PROGRAM_ORIGINAL_ID";
        // A null or empty path, such as "", opens the default page instead.
        req.path = TextUtils.isEmpty(path) ? "page_mine/mine/link/gzwm" : path;
        // Targets the published release build, not a development or trial build.
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        api.sendReq(req);
    }

}
