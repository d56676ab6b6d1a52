/*
 * Runs the phone-binding flow end to end. A user logged in through the WeChat login opens binding
 * from the settings dialog, types a phone and the server's captcha text, requests an SMS code, and
 * then enters the code read back from the server. Results are checked in the app's stored user and
 * on the server through userInfo. When the phone already owns an account, binding shows a choice
 * dialog, and the account that is not kept loses its session, which userInfo reports as statusCode
 * -101.
 */
package com.fenvorix.spk.ui.aty;

import static com.fenvorix.spk.TestSupport.click;
import static com.fenvorix.spk.TestSupport.toastText;
import static com.fenvorix.spk.TestSupport.type;
import static com.fenvorix.spk.TestSupport.waitFor;
import static com.fenvorix.spk.ui.aty.AccountTests.dialog;
import static com.fenvorix.spk.ui.aty.AccountTests.tap;
import static com.fenvorix.spk.ui.aty.AccountTests.userInfo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.CheckBox;

import com.fenvorix.spk.App;
import com.fenvorix.spk.R;
import com.fenvorix.spk.TestSupport;
import com.fenvorix.spk.model.UserEntity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.AppServer;

/** A4: a WeChat user binds a phone from the settings (captcha, SMS code, choose the account to keep). */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneActivityTest {

    static AppServer server;

    @BeforeClass
    public static void startServer() {
        server = AppServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Settings → 绑定手机号 → 去绑定, then the phone, the captcha and the SMS code it sends. */
    private BindPhoneActivity bindFromSettings(String phone) {
        // Settings is built fresh. Its bind row opens a dialog whose action button starts
        // BindPhoneActivity, and that recorded intent is used to build the activity.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(setting.contentView, R.id.bind_phone_view);
        tap(dialog(), R.id.tv_action);
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, shadowOf(setting).getNextStartedActivity()).setup().get();
        // The captcha id arrives from the server asynchronously; the test then reads the matching
        // text from the server instead of the image.
        waitFor(() -> bind.captchaId != null);
        type(bind.contentView, R.id.tv_phone, phone);
        type(bind.contentView, R.id.tv_captcha, server.captchaText(bind.captchaId));
        click(bind.contentView, R.id.tv_send_code);
        // The toast confirms that the SMS request went through before the caller reads the code
        // from the server.
        waitFor(() -> "验证码已发送".equals(toastText()));
        return bind;
    }

    @Test
    public void weChatUserBindsANewPhone() throws Exception {
        UserEntity user = AccountTests.logInWithWeChat(server, "carol");
        BindPhoneActivity bind = bindFromSettings("13500001111");
        type(bind.contentView, R.id.tv_code, server.smsCode("13500001111"));
        click(bind.contentView, R.id.btn_bind);
        // A successful bind finishes the activity, so the test waits for that.
        waitFor(bind::isFinishing);

        assertEquals("手机号绑定成功", toastText());
        assertEquals("13500001111", App.getUserEntity().getAccount());
        // The WeChat openId is still on the user, so the phone was added to the same account
        // rather than replacing it.
        assertEquals("oWx_carol", App.getUserEntity().getOpenId());
        assertEquals("13500001111", userInfo(server, user.getId()).getAsJsonObject("data").get("account").getAsString());
    }

    @Test
    public void aPhoneWithItsOwnAccountIsMergedIntoTheChosenAccount() throws Exception {
        UserEntity phoneUser = TestSupport.logIn(server, "13500002222");
        UserEntity wxUser = AccountTests.logInWithWeChat(server, "dave");
        BindPhoneActivity bind = bindFromSettings("13500002222");
        type(bind.contentView, R.id.tv_code, server.smsCode("13500002222"));
        click(bind.contentView, R.id.btn_bind);
        // The wait requires both the options layout and a showing dialog, since the latest dialog
        // may still be the earlier settings one.
        waitFor(() -> dialog().findViewById(R.id.lyt_options) != null && dialog().isShowing());

        Dialog choice = dialog(); // the WeChat account is listed first and chosen by default
        ((CheckBox) choice.findViewById(R.id.cb_agreement)).setChecked(true);
        // Confirming keeps the default choice, the WeChat account, so afterwards the app's user id
        // is the WeChat user's and the phone belongs to it.
        tap(choice, R.id.dialog_confirm);
        waitFor(bind::isFinishing);

        assertEquals(wxUser.getId(), App.getUserEntity().getId());
        assertEquals("13500002222", App.getUserEntity().getAccount());
        // The phone-only account no longer has a session on the server.
        assertEquals(-101, userInfo(server, phoneUser.getId()).get("statusCode").getAsInt());
    }

    @Test
    public void aWrongSmsCodeIsRefused() throws Exception {
        AccountTests.logInWithWeChat(server, "erin");
        BindPhoneActivity bind = bindFromSettings("13500003333");
        // Picks a code that must differ from the one the server sent: 000000, unless that happens
        // to be the real code, in which case 111111.
        String wrong = "000000".equals(server.smsCode("13500003333")) ? "111111" : "000000";
        type(bind.contentView, R.id.tv_code, wrong);
        click(bind.contentView, R.id.btn_bind);
        waitFor(() -> "验证码错误".equals(toastText()));

        assertFalse(bind.isFinishing());
        // Nothing was bound, so the stored WeChat user still has an empty account.
        assertEquals("", App.getUserEntity().getAccount());
    }
}
