/*
 * Runs a WeChat login that is gated by an agreement checkbox. A tap on the WeChat button opens an
 * agreement dialog while the box is unticked; otherwise it sends an authorization request through
 * the WeChat SDK. A WXEvent later hands its message to the presenter. On success, onLoginSuccess
 * stores the user, reloads the app caches, records the sign-in with analytics and posts the user
 * on the event bus before closing. A login_again message read in onBeforeContentView makes
 * initData show it and clear the stored user first.
 */
package com.fenvorix.spk.ui.aty;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.fenvorix.spk.App;
import com.fenvorix.spk.R;
import com.fenvorix.spk.base.ApiClients;
import com.fenvorix.spk.base.BaseMvpActivity;
import com.fenvorix.spk.event.WXEvent;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.UserEntity;
import com.fenvorix.spk.mvp.login.LoginPresenter;
import com.fenvorix.spk.utils.DialogUtils;
import com.fenvorix.spk.utils.IntentBundleBuilder;
import com.fenvorix.spk.utils.PrefsUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import login.LoginView;

public class WxLoginActivity extends BaseMvpActivity<LoginPresenter> implements LoginView, View.OnClickListener {
    public CheckBox checkBox;
    /**
     * Mirrors the checkbox. onClick reads this flag, not the checkbox, to decide whether the
     * dialog is needed.
     */
    public boolean agreed;
    /**
     * Empty means no re-login notice. It is set from the login_again extra in onBeforeContentView.
     */
    public String loginAgainMsg = "";

    private void initCheckBox() {
        checkBox = findViewById(R.id.checkbox);
        // Starts unticked each time the screen is created; the answer is not stored.
        agreed = false;
        checkBox.setButtonDrawable(R.drawable.ic_unchecked_24px);
        checkBox.setOnCheckedChangeListener(this::onAgreeChanged);
    }

    private void showLoginAgain() {
        if (!TextUtils.isEmpty(loginAgainMsg)) {
            showToast(loginAgainMsg);
            //清楚缓存信息
            PrefsUtils.clearUserEntity(activity);
            App.reloadAllCaches();
            MobclickAgent.onProfileSignOff();
            // The stored user is cleared and the caches are reloaded before the event is posted,
            // so subscribers react only after the local sign-out.
            EventBus.getDefault().post(new UserEntity());
        }
    }

    private void onAgreeChanged(CompoundButton compoundButton, boolean checked) {
        if (checked) {
            checkBox.setButtonDrawable(R.drawable.ic_checked_24px);
        } else {
            checkBox.setButtonDrawable(R.drawable.ic_unchecked_24px);
        }
        // Kept in step both ways, so unticking after ticking brings the dialog back on the next
        // button tap.
        agreed = checked;
    }

    /**
     * 0 is the agree button (DialogUtils.onAgreeClicked): login starts and the box is shown ticked.
     * Any other value means the user refused.
     */
    private void onAgreeDialogResult(int which) {
        if (which != 0) {
            //不同意
            return;
        }
        //同意并登录
        startWxLogin();
        // If the state changes, setChecked runs onAgreeChanged, which already swaps the icon and
        // sets agreed. Login has already been sent above.
        checkBox.setChecked(true);
        agreed = true;
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void onLoginSuccess(BaseModel<UserEntity> data) {
        PrefsUtils.putUserEntity(activity, data.getData());
        //保存账号
        App.reloadAllCaches();
        //友盟登陆统计
        MobclickAgent.onProfileSignIn(data.getData().getId());
        //退出登陆页
        EventBus.getDefault().post(data.getData());
        // The user is posted on the event bus before this screen closes.
        finish();
    }

    @Override
    public LoginPresenter createPresenter() {
        return new LoginPresenter(this);
    }

    public final void startWxLogin() {
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);

        // 将应用的appId注册到微信
        api.registerApp("YOUR_WECHAT_APP_ID");
        // When the WeChat app is missing, only a short toast is shown and no request is sent.
        if (!api.isWXAppInstalled()) {
            Toast.makeText(this, "\u60a8\u7684\u8bbe\u5907\u672a\u5b89\u88c5\u5fae\u4fe1\u5ba2\u6237\u7aef", Toast.LENGTH_SHORT).show();
        } else {
            SendAuth.Req req = new SendAuth.Req();
            // 应用授权作用域，如获取用户信息
            req.scope = "snsapi_userinfo";
            // 用于保持请求和回调的状态，授权请求后原样带回给第三方。
            req.state = "wechat_sdk_demo_gzk";
            // 向微信发送请求
            api.sendReq(req);
        }
    }

    @Override
    public void onBeforeContentView() {
        // 重新登录提示
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A missing key gives the empty default, so showLoginAgain does nothing.
            loginAgainMsg = bundle.getString("login_again", "");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_wx_login;
    }

    @Override
    public void onNetworkError(String error) {
        showToast(error);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        /* 用户协议 */
        findViewById(R.id.tv_privacy).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_useday).setOnClickListener(this);
        findViewById(R.id.btn_wechat).setOnClickListener(this);
        // Runs before the checkbox is set up and does not use it.
        showLoginAgain();
        //初始化CheckBox
        initCheckBox();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_wechat) {
            //微信登录
            if (!agreed) {
                // The dialog reports the user's choice to onAgreeDialogResult.
                DialogUtils.showAgreementDialog(this, this::onAgreeDialogResult).show();
            } else {
                startWxLogin();
            }
        } else if (id == R.id.tv_cancel) {
            //前往登录界面
            launchActivity(LoginActivity.class);
            // Closes this screen after starting the other login screen, so back from there does
            // not return here.
            finish();
        } else if (id == R.id.tv_useday) {
            //协议
            launchActivityWithBundle(WebActivity.class, new IntentBundleBuilder().putString("url", ApiClients.serverUrl("http://api.service.example/appManage/app/article/u/protocolInfo?protocolId=6848c8d19ee14b21aae68ec2dcde574b")).getBundle());
        } else if (id == R.id.tv_privacy) {
            //隐私
            launchActivityWithBundle(WebActivity.class, new IntentBundleBuilder().putString("url", ApiClients.serverUrl("http://api.service.example/appManage/app/article/u/protocolInfo?protocolId=22b1960072d44f5c9ac1221726b79914")).getBundle());
        }
    }

    @Subscribe
    public void onWXEvent(WXEvent event) {
        // The event's message becomes the presenter's login argument. With no presenter, the event
        // is ignored.
        if (getPresenter() != null) {
            getPresenter().loginWx(event.getMsg());
        }
    }

}
