/*
 * Sends a web page link with a title, a description and an optional thumbnail to WeChat through
 * its open SDK. Each call registers the app id and stops with a toast when WeChat is not
 * installed. Otherwise it builds a WXWebpageObject message and sends it for the scene passed in.
 */
package com.fenvorix.spk.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

import com.fenvorix.spk.App;
import com.fenvorix.spk.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import toast.ToastUtils;

/**
 * Shares a web page to WeChat: scene SendMessageToWX.Req.WXSceneSession (friends) or WXSceneTimeline (moments).
 */
public class ShareHelper {

    public static void shareWebPage(String url, String title, String desc, Bitmap thumb, int scene) {
        IWXAPI api = WXAPIFactory.createWXAPI(App.instance, "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");
        if (!api.isWXAppInstalled()) {
            ToastUtils.show(R.string.wechat_wx_no_installed);
            return;
        }
        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(page);
        message.title = title;
        message.description = desc;
        if (thumb != null) {
            // WeChat takes a thumb of at most 32 KB
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Scaled to 120 by 120 and encoded as JPEG at quality 80 to keep the bytes small; the
            // aspect ratio is not kept.
            Bitmap.createScaledBitmap(thumb, 120, 120, true).compress(Bitmap.CompressFormat.JPEG, 80, out);
            message.thumbData = out.toByteArray();
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The timestamp gives each request its own transaction id.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        req.scene = scene;
        api.sendReq(req);
    }
}
