/*
 * Robolectric tests that drive the real activities against a local AppServer, started once for the
 * class and stopped after it. Each flow begins on VipActivity, waits for plans to load, taps pay,
 * and follows the started intent. The server reveals the captcha text and SMS code it issued, so a
 * test can type the correct value or a deliberately wrong one. Assertions check the login screen's
 * finishing state, the user saved in prefs, and App's cached user.
 */
package com.fenvorix.spk;

import static com.fenvorix.spk.TestSupport.click;
import static com.fenvorix.spk.TestSupport.type;
import static com.fenvorix.spk.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvorix.spk.login_mobile.LoginByPhoneActivity;
import com.fenvorix.spk.model.UserEntity;
import com.fenvorix.spk.ui.aty.VipActivity;
import com.fenvorix.spk.utils.PrefsUtils;
import com.google.gson.Gson;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import server.AppServer;

/** L1: log in with phone number and SMS code from a screen that needs a user. */
@RunWith(RobolectricTestRunner.class)
public class LoginByPhoneTest {

    /**
     * Shared by every test in the class, so the captcha and SMS codes for all tests come from one
     * running server.
     */
    static AppServer server;

    @BeforeClass
    public static void startServer() {
        server = AppServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** A new user taps pay on the VIP screen: the log-in screen opens. */
    private LoginByPhoneActivity openLoginFromVip() {
        VipActivity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        RecyclerView plans = vip.findViewById(R.id.recycler_view);
        // waitFor polls until the plan list has at least one item, so the pay tap acts on loaded
        // plans.
        waitFor(() -> plans.getAdapter().getItemCount() > 0);
        click(vip.contentView, R.id.btn_pay_bottom);
        Intent next = shadowOf(vip).getNextStartedActivity();
        // Without a logged-in user, tapping pay must start LoginByPhoneActivity; that same intent
        // is then used to build the login activity.
        assertEquals(LoginByPhoneActivity.class.getName(), next.getComponent().getClassName());
        LoginByPhoneActivity login = Robolectric.buildActivity(LoginByPhoneActivity.class, next).setup().get();
        // The captcha id is filled asynchronously, and requestSmsCode needs it to ask the server
        // for the matching captcha text.
        waitFor(() -> !login.captchaId.isEmpty());
        return login;
    }

    private void requestSmsCode(LoginByPhoneActivity login, String phone) {
        View root = login.contentView;
        click(root, R.id.login_cb); // agree to the terms
        type(root, R.id.login_phone_et, phone);
        // The captcha answer goes into login_invite_et and is looked up on the server by the
        // activity's captchaId.
        type(root, R.id.login_invite_et, server.captchaText(login.captchaId));
        click(root, R.id.send_btn);
        // The only sign that the SMS code was sent is this toast text, so the test waits for it
        // before typing the code.
        waitFor(() -> "验证码已发送".equals(TestSupport.toastText()));
    }

    @Test
    public void newUserLogsInWithTheSmsCode() {
        LoginByPhoneActivity login = openLoginFromVip();
        requestSmsCode(login, "13800001111");
        // The server reports the code it sent to that number, so the right code is typed.
        type(login.contentView, R.id.login_code_et, server.smsCode("13800001111"));
        click(login.contentView, R.id.tv_verify_btn);
        // The login screen finishing is taken as the sign of a successful login.
        waitFor(login::isFinishing);

        // The user is checked in both places: prefs and App's in-memory copy must hold the same
        // id, and a fresh account is not VIP.
        UserEntity stored = PrefsUtils.getUserEntity(login);
        assertEquals("13800001111", stored.getAccount());
        assertEquals(stored.getId(), App.getUserEntity().getId());
        assertFalse(App.getUserEntity().isVip());
    }

    @Test
    public void aWrongSmsCodeIsRefused() {
        LoginByPhoneActivity login = openLoginFromVip();
        requestSmsCode(login, "13800002222");
        // Picks a six-digit code that always differs from the real one: if the server issued
        // 000000, 111111 is used instead.
        String wrong = "000000".equals(server.smsCode("13800002222")) ? "111111" : "000000";
        type(login.contentView, R.id.login_code_et, wrong);
        click(login.contentView, R.id.tv_verify_btn);
        waitFor(() -> "验证码错误".equals(TestSupport.toastText()));

        // A refused code keeps the screen open and leaves App with no user id (null or empty).
        assertFalse(login.isFinishing());
        assertTrue(App.getUserEntity().getId() == null || App.getUserEntity().getId().isEmpty());
    }

    @Test
    public void anExpiredSessionLogsOutAndOpensTheLogInScreen() {
        // Seeds prefs with a user holding only id and uid, then reloads App's caches so that user
        // is current before VipActivity starts.
        UserEntity stale = new Gson().fromJson("{\"id\":\"u-expired\",\"uid\":\"u-expired\"}", UserEntity.class);
        PrefsUtils.putUserEntity(App.instance, stale);
        App.reloadAllCaches();

        VipActivity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        RecyclerView plans = vip.findViewById(R.id.recycler_view);
        waitFor(() -> plans.getAdapter().getItemCount() > 0);
        click(vip.contentView, R.id.btn_pay_bottom);
        // The login screen may be started through the application rather than the activity, so the
        // application-level queue is peeked (without removing the intent) until that intent
        // appears.
        ShadowApplication app = shadowOf(App.instance);
        waitFor(() -> {
            Intent next = app.peekNextStartedActivity();
            return next != null && LoginByPhoneActivity.class.getName().equals(next.getComponent().getClassName());
        });
        // Once the session is refused, App's cached user id must be cleared.
        assertTrue(App.getUserEntity().getId() == null || App.getUserEntity().getId().isEmpty());
    }
}
