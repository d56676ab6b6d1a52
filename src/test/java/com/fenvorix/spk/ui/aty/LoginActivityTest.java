/*
 * Exercises phone log-in and WeChat log-in against a local AppServer shared by the class. Phone
 * log-in is reached the way a user reaches it, from the WeChat screen's cancel link, and only once
 * the image captcha has loaded. The server then supplies the captcha answer and the SMS code it
 * issued so the test can type them. The WeChat tests check the not-installed message and, after
 * AccountTests.installWeChat, the auth request sent out and the user stored once the answer
 * returns. The server keeps state across tests, so each test uses its own phone number.
 */
package com.fenvorix.spk.ui.aty;

import static com.fenvorix.spk.TestSupport.click;
import static com.fenvorix.spk.TestSupport.toastText;
import static com.fenvorix.spk.TestSupport.type;
import static com.fenvorix.spk.TestSupport.waitFor;
import static com.fenvorix.spk.ui.aty.AccountTests.dialog;
import static com.fenvorix.spk.ui.aty.AccountTests.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;

import com.fenvorix.spk.App;
import com.fenvorix.spk.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.AppServer;

/** A1: log in with image captcha and SMS code (LoginActivity) or with WeChat (WxLoginActivity). */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    static AppServer server;

    @BeforeClass
    public static void startServer() {
        server = AppServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The WeChat log-in screen's "手机号登录" opens the phone log-in screen. */
    private LoginActivity openPhoneLogin() {
        WxLoginActivity wx = Robolectric.buildActivity(WxLoginActivity.class).setup().get();
        // On the WeChat screen tv_cancel is the phone log-in link; its started intent is reused to
        // build LoginActivity with the same extras.
        click(wx.contentView, R.id.tv_cancel);
        Intent next = shadowOf(wx).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // Sending the SMS needs captchaId, which is filled when the captcha request returns; an
        // empty id means it has not loaded yet.
        waitFor(() -> !login.captchaId.isEmpty());
        return login;
    }

    @Test
    public void newUserLogsInWithCaptchaAndSmsCodeAfterAgreeing() {
        LoginActivity login = openPhoneLogin();
        type(login.contentView, R.id.login_phone_et, "13900001111");
        // On this screen login_invite_et is the image-captcha field, so the server's answer for
        // this captcha goes there.
        type(login.contentView, R.id.login_invite_et, server.captchaText(login.captchaId));
        // The agreement box is left unchecked, so this click first shows the agreement dialog, and
        // accepting it is what sends the SMS.
        click(login.contentView, R.id.send_btn);
        tap(dialog(), R.id.tv_action); // 同意 in the agreement dialog
        waitFor(() -> "验证码已发送".equals(toastText()));
        type(login.contentView, R.id.login_code_et, server.smsCode("13900001111"));
        click(login.contentView, R.id.tv_verify_btn);
        // A successful verify finishes the screen, so isFinishing is the signal that the user
        // entity has been stored.
        waitFor(login::isFinishing);

        assertEquals("13900001111", App.getUserEntity().getAccount());
        assertFalse(App.getUserEntity().isVip());
    }

    @Test
    public void noSmsIsSentWithoutTheImageCaptcha() {
        LoginActivity login = openPhoneLogin();
        ((CheckBox) login.findViewById(R.id.login_cb)).setChecked(true);
        type(login.contentView, R.id.login_phone_et, "13900002222");
        click(login.contentView, R.id.send_btn);

        assertEquals("请输入图形验证码", toastText());
        // A null code from the server shows that no SMS was issued for this number.
        assertNull(server.smsCode("13900002222"));
    }

    @Test
    public void withoutWeChatInstalledTheScreenSaysSo() {
        WxLoginActivity wx = Robolectric.buildActivity(WxLoginActivity.class).setup().get();
        ((CheckBox) wx.findViewById(R.id.checkbox)).setChecked(true);
        click(wx.contentView, R.id.btn_wechat);

        assertEquals("您的设备未安装微信客户端", toastText());
        assertFalse(wx.isFinishing());
    }

    @Test
    public void weChatAnswerLogsTheUserIn() {
        AccountTests.installWeChat();
        WxLoginActivity wx = Robolectric.buildActivity(WxLoginActivity.class).setup().get();
        click(wx.contentView, R.id.btn_wechat);
        tap(dialog(), R.id.tv_action); // 同意 in the agreement dialog: the auth request goes to WeChat
        // The auth request is started on the application context, so it is read from App's shadow
        // and not from the activity's.
        Intent toWeChat = shadowOf(App.instance).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        assertEquals("wechat_sdk_demo_gzk", toWeChat.getStringExtra("_wxapi_sendauth_req_state"));
        // Feeds a WeChat auth answer back into the app; the stored user then carries the server's
        // open id and login type 2.
        AccountTests.answerWeChatAuth("alice");
        waitFor(wx::isFinishing);

        assertEquals("oWx_alice", App.getUserEntity().getOpenId());
        assertEquals(2, App.getUserEntity().getLoginType());
        assertFalse(App.getUserEntity().isVip());
    }
}
