/*
 * Drives the settings screen against a local AppServer. It covers the version row, which reads the
 * offered update from the server, the agreement and privacy rows, log-out, revoking consent and
 * binding WeChat. Dialogs are reached through AccountTests.dialog and their buttons pressed with
 * tap. The screen each row opens is read from Robolectric's queue of started activities. After
 * log-out or revocation each test asks the server for the user's info, checks for statusCode -101
 * and checks that App holds no user id.
 */
package com.fenvorix.spk.ui.aty;

import static com.fenvorix.spk.TestSupport.click;
import static com.fenvorix.spk.TestSupport.toastText;
import static com.fenvorix.spk.TestSupport.waitFor;
import static com.fenvorix.spk.ui.aty.AccountTests.dialog;
import static com.fenvorix.spk.ui.aty.AccountTests.tap;
import static com.fenvorix.spk.ui.aty.AccountTests.userInfo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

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
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import okhttp3.FormBody;
import server.AppServer;

/** A3, S4: settings: version check and update, agreement pages, log out, revoke consent, bind WeChat. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    static AppServer server;

    @BeforeClass
    public static void startServer() {
        server = AppServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Clicks a row and returns the url extra of the screen it started. getNextStartedActivity
     * takes that intent off the queue, so each call sees the next launch. The prefix check, with
     * the url as its failure message, requires the page to come from the local server.
     */
    private String pageOpenedBy(SettingActivity setting, int row) {
        click(setting.contentView, row);
        String url = shadowOf(setting).getNextStartedActivity().getExtras().getString("url");
        assertTrue(url, url.startsWith(server.url() + "/"));
        return url;
    }

    /** S4: the offered version's dialog downloads its package; the installer refuses one signed by another key. */
    @Test
    public void updateDialogDownloadsThePackageAndTheSignatureCheckRefusesIt() throws Exception {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView version = setting.findViewById(R.id.version_view);
        // The version row is filled after a server reply, so its text is awaited before the click;
        // 有新版本 shows that a newer version is offered.
        waitFor(() -> version.getText().toString().contains("有新版本"));
        click(setting.contentView, R.id.version_view);
        Dialog update = dialog();
        assertTrue(((TextView) update.findViewById(R.id.update_log)).getText().toString().contains("优化视频播放"));
        assertEquals(View.VISIBLE, update.findViewById(R.id.left).getVisibility()); // optional update

        tap(update, R.id.right);
        assertEquals("正在下载新版本…", toastText());
        // completeApkDownload finishes the download of the offered package from the local server
        // and returns the saved file, which the install step must later delete.
        File apk = PaperTests.completeApkDownload(server.url() + "/api.example/appManage/app/member/u/apk/spk-1.1.0.apk");
        waitFor(() -> dialog() instanceof AlertDialog);
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 立即安装
        // The package is signed by another key, so the install must be refused with this toast,
        // the file removed and no installer screen started.
        waitFor(() -> "安装包签名校验失败，已拒绝安装".equals(toastText()));
        assertFalse(apk.exists());
        assertNull(shadowOf(setting).getNextStartedActivity());
    }

    @Test
    public void userSeesTheNewVersionAndTheAgreementPagesThenLogsOut() throws Exception {
        UserEntity user = TestSupport.logIn(server, "13600001111");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView version = setting.findViewById(R.id.version_view);
        waitFor(() -> version.getText().toString().contains("有新版本"));

        click(setting.contentView, R.id.agreement_view);
        Intent agreement = shadowOf(setting).getNextStartedActivity();
        // The started intent's url is fetched directly to prove it serves the agreement page, and
        // the same intent then opens the web screen.
        assertTrue(AccountTests.get(agreement.getStringExtra("url")).contains("<title>用户协议</title>"));
        WebActivity page = Robolectric.buildActivity(WebActivity.class, agreement).setup().get();
        shadowOf(page.webView).getWebChromeClient().onReceivedTitle(page.webView, "用户协议"); // the page's own <title>
        // The title bar must show the title the page reports.
        assertTrue(QuestionTests.shows(page.titleBar, "用户协议"));
        assertTrue(AccountTests.get(pageOpenedBy(setting, R.id.policy_view)).contains("<title>隐私政策</title>"));

        click(setting.contentView, R.id.logout_view);
        // Runs the posted main-thread work so the log-out sheet is showing before its list is
        // searched.
        ShadowLooper.idleMainLooper();
        // The sheet's options sit in a ListView found by walking the dialog's view tree, and
        // performItemClick needs a row view, built here from the adapter.
        ListView sheet = findList(dialog().getWindow().getDecorView());
        sheet.performItemClick(sheet.getAdapter().getView(0, null, sheet), 0, 0); // 确定退出
        waitFor(setting::isFinishing);

        // The server must now report statusCode -101 for the user, and App must hold no user id;
        // either null or empty is accepted.
        assertEquals(-101, userInfo(server, user.getId()).get("statusCode").getAsInt());
        assertTrue(App.getUserEntity().getId() == null || App.getUserEntity().getId().isEmpty());
    }

    @Test
    public void revokingConsentEndsTheSession() throws Exception {
        UserEntity user = TestSupport.logIn(server, "13600002222");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // In the revoke dialog, the button with id btn_cancel is the one that confirms the
        // revocation.
        click(setting.contentView, R.id.protocol_view);
        tap(dialog(), R.id.btn_cancel); // 确认撤回
        waitFor(setting::isFinishing);

        assertEquals(-101, userInfo(server, user.getId()).get("statusCode").getAsInt());
        assertTrue(App.getUserEntity().getId() == null || App.getUserEntity().getId().isEmpty());
    }

    @Test
    public void bindingAWeChatThatHasItsOwnAccountKeepsTheChosenOne() throws Exception {
        AccountTests.installWeChat();
        // A WeChat log-in first creates a separate account whose uid is kept, so the bind below
        // meets a WeChat identity that already has its own account.
        String wxUid = AccountTests.post(server, "loginByWx", new FormBody.Builder().add("code", "bob").build())
                .getAsJsonObject("data").get("uid").getAsString();
        UserEntity user = TestSupport.logIn(server, "13600003333");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(setting.contentView, R.id.bind_wechat_view);
        tap(dialog(), R.id.tv_action); // 去绑定
        // Answers the authorization with the same code, bob, that created that account.
        AccountTests.answerWeChatAuth("bob");
        // When the WeChat already has an account, a dialog offers both accounts; the test waits
        // until its option list exists and the dialog shows.
        waitFor(() -> dialog().findViewById(R.id.lyt_options) != null && dialog().isShowing());

        Dialog choice = dialog();
        ((LinearLayout) choice.findViewById(R.id.lyt_options)).getChildAt(1).performClick(); // the phone account
        ((CheckBox) choice.findViewById(R.id.cb_agreement)).setChecked(true);
        // Confirms the phone account after the agreement box is checked.
        tap(choice, R.id.dialog_confirm);
        waitFor(() -> "微信绑定成功".equals(toastText()));

        // The chosen phone account stays logged in and gains the WeChat open id, while the server
        // reports statusCode -101 for the WeChat-only account.
        assertEquals(user.getId(), App.getUserEntity().getId());
        assertEquals("oWx_bob", App.getUserEntity().getOpenId());
        assertEquals(-101, userInfo(server, wxUid).get("statusCode").getAsInt());
    }

    /**
     * Depth-first search for the first ListView under view, the view itself included. A view that
     * is not a ViewGroup fails the loop condition at once, and null means no list was found.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }
}
