/*
 * Static helpers shared by the account tests. They stand in for a WeChat client on the device and
 * its auth reply, and they call the AppServer's member endpoints directly over OkHttp.
 * logInWithWeChat posts a code to the server, stores the returned user in preferences and reloads
 * the app caches, so later screens start with that user logged in. userInfo and post read server
 * state back as parsed JSON. The dialog helpers find the latest dialog and click inside it.
 */
package com.fenvorix.spk.ui.aty;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.fenvorix.spk.App;
import com.fenvorix.spk.model.UserEntity;
import com.fenvorix.spk.utils.PrefsUtils;
import com.fenvorix.spk.wxapi.WXEntryActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import server.AppServer;

/** The account tests' WeChat (a fake installed client and its answers) and server look-ups. */
final class AccountTests {

    private AccountTests() {
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Idling runs whatever the click posted to the main thread, so the click's effects are in
     * place before the caller asserts.
     */
    static void tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A WeChat client on the device (the SDK checks the package only). */
    static void installWeChat() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        shadowOf(App.instance.getPackageManager()).installPackage(info);
    }

    /** WeChat answers an auth request as it does: it opens wxapi.WXEntryActivity with the response. */
    static void answerWeChatAuth(String code) {
        // errCode 0 marks the response as a success, and toBundle writes its fields into the
        // extras that travel with the intent.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        resp.errCode = 0;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        // The extras after the response copy the header of a message sent from the WeChat package.
        // The checksum call takes the same content string, number and package as the extras beside
        // it, so changing any of those means changing the call too.
        Intent intent = new Intent(App.instance, WXEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_SENDAUTH)
                .putExtra("_mmessage_content", "weixin://sendresp")
                .putExtra("_mmessage_sdkVersion", 0x28000000)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a("weixin://sendresp", 0x28000000, "com.tencent.mm"));
        // setup() creates and resumes WXEntryActivity with that intent; idling the looper lets the
        // work it posts run before this returns.
        Robolectric.buildActivity(WXEntryActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
    }

    /** A WeChat user logs in on the server and the app stores it. */
    static UserEntity logInWithWeChat(AppServer server, String code) throws IOException {
        // The "data" member of the server's JSON is mapped straight onto UserEntity, so the
        // server's field names must match the entity's.
        UserEntity user = new Gson().fromJson(post(server, "loginByWx", new FormBody.Builder().add("code", code).build()).get("data"), UserEntity.class);
        PrefsUtils.putUserEntity(App.instance, user);
        // Reloading the caches after storing makes the app pick up the newly stored user in place
        // of any earlier one.
        App.reloadAllCaches();
        return user;
    }

    /** The server's answer for the user (statusCode -101 once the session is over). */
    static JsonObject userInfo(AppServer server, String uid) throws IOException {
        return post(server, "userInfo", new FormBody.Builder().add("uid", uid).build());
    }

    static JsonObject post(AppServer server, String action, FormBody body) throws IOException {
        // All member actions share one path on the server and differ only in the last segment, so
        // post serves both the WeChat login and userInfo.
        Request request = new Request.Builder().url(server.url() + "/api.example/appManage/app/member/u/" + action).post(body).build();
        // try-with-resources closes the response, releasing its connection, once the body has been
        // read into a string.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new Gson().fromJson(response.body().string(), JsonObject.class);
        }
    }

    /**
     * A plain GET, used to check what a web page or form URL returns.
     */
    static String get(String url) throws IOException {
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return response.body().string();
        }
    }
}
