/*
 * Runs the login screen, where the user signs in by phone number, SMS code and image captcha, or
 * through WeChat authorization. Every action first needs the agreement box checked, and when it
 * isn't, an agreement dialog routes the choice to a matching on…Agreed callback that ticks the box
 * and goes on with the action. The presenter's results come back through the LoginView callbacks,
 * which update the captcha, the send button and its countdown, or store the user. A WeChat answer
 * arrives as a WXEvent, and the isBinding flag set by sendWxAuth decides whether it is treated as
 * a login or as an account binding.
 */
package com.fenvorix.spk.ui.aty;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import com.aries.ui.view.radius.RadiusTextView;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.fenvorix.spk.App;
import com.fenvorix.spk.R;
import com.fenvorix.spk.base.ApiClients;
import com.fenvorix.spk.base.BaseMvpActivity;
import com.fenvorix.spk.base.BasePresenter;
import com.fenvorix.spk.event.WXEvent;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.CaptchaModel;
import com.fenvorix.spk.model.UserEntity;
import com.fenvorix.spk.model.WxOrTelUserInfo;
import com.fenvorix.spk.mvp.login.LoginPresenter;
import com.fenvorix.spk.utils.DialogUtils;
import com.fenvorix.spk.utils.IntentBundleBuilder;
import com.fenvorix.spk.utils.PrefsUtils;
import com.fenvorix.spk.utils.TextCountDownTimer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import toast.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import login.LoginView;

public class LoginActivity extends BaseMvpActivity<LoginPresenter> implements LoginView, View.OnClickListener {
    public EditText phoneInput;
    public EditText passwordInput;
    public EditText captchaInput;
    public RadiusTextView sendCodeButton;
    public CheckBox agreeCheckBox;
    public ImageView captchaImage;
    /**
     * Mirrors the agreement check box; set false on setup and true whenever the box is ticked,
     * either by hand or by an agreement dialog callback.
     */
    public boolean agreed;
    public TextCountDownTimer countDownTimer;
    public IWXAPI wxApi;
    /**
     * True only while a WeChat authorization was requested with the bind state; cleared by errors,
     * bind results and consumed events.
     */
    public boolean isBinding;
    /**
     * Set from the "login_again" extra; can become null when the bundle lacks that key, which
     * TextUtils.isEmpty treats as empty.
     */
    public String loginAgainMessage = "";
    /**
     * Id of the captcha image currently shown; stays "" until the first captcha response arrives.
     */
    public String captchaId = "";

    @Override
    public LoginPresenter createPresenter() {
        return new LoginPresenter(this);
    }

    @Override
    public void onBeforeContentView() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            loginAgainMessage = bundle.getString("login_again");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void initData(Bundle bundle) {
        bindViews();
        handleLoginAgain();
        registerWechat();
        setupAgreeBox();

        if (getPresenter() != null) {
            getPresenter().getCaptcha();
        }
    }

    @Override
    public void initListeners() {
    }

    private void bindViews() {
        phoneInput = findViewById(R.id.login_phone_et);
        sendCodeButton = findViewById(R.id.send_btn);
        passwordInput = findViewById(R.id.login_code_et);
        agreeCheckBox = findViewById(R.id.login_cb);
        captchaImage = findViewById(R.id.invite_code);
        captchaInput = findViewById(R.id.login_invite_et);

        captchaImage.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        findViewById(R.id.tv_verify_btn).setOnClickListener(this);
        findViewById(R.id.wx_login_btn).setOnClickListener(this);
        findViewById(R.id.bottom_agreement_tv).setOnClickListener(this);
        findViewById(R.id.bottom_privacy_tv).setOnClickListener(this);
    }

    public final void setupAgreeBox() {
        // Starts unticked on every setup, so each new screen asks for agreement again.
        agreed = false;
        agreeCheckBox.setButtonDrawable(R.drawable.box_un_agree);
        agreeCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onAgreeChanged(buttonView, isChecked));
    }

    /**
     * When opened with a login_again message, drops the stored user, resets caches and analytics
     * profile, and posts an empty UserEntity so subscribers see the signed-out state.
     */
    public final void handleLoginAgain() {
        if (!TextUtils.isEmpty(loginAgainMessage)) {
            showToast(loginAgainMessage);
            PrefsUtils.clearUserEntity(activity);
            App.reloadAllCaches();
            MobclickAgent.onProfileSignOff();
            EventBus.getDefault().post(new UserEntity());
        }
    }

    public final void registerWechat() {
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    public final void onAgreeChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            agreeCheckBox.setButtonDrawable(R.drawable.box_is_agree);
        } else {
            agreeCheckBox.setButtonDrawable(R.drawable.box_un_agree);
        }
        agreed = isChecked;
    }

    public final void onSendCodeAgreed(int agreedResult) {
        // Any result other than 0 leaves the box unticked and sends nothing.
        if (agreedResult != 0) { // DialogUtils reports 0 for 同意, 1 for 不同意
            return;
        }
        if (agreeCheckBox != null) {
            requestCode();
            // setChecked fires onAgreeChanged, which also swaps the drawable; agreed is set
            // directly as well.
            agreeCheckBox.setChecked(true);
            agreed = true;
        }
    }

    public final void onValidCodeAgreed(int agreedResult) {
        if (agreedResult != 0) {
            return;
        }
        if (agreeCheckBox != null && getPresenter() != null) {
            getPresenter().validCode();
            agreeCheckBox.setChecked(true);
            agreed = true;
        }
    }

    public final void onWechatAgreed(int agreedResult) {
        if (agreedResult != 0) {
            return;
        }
        if (agreeCheckBox != null && wxApi != null) {
            agreeCheckBox.setChecked(true);
            agreed = true;
            if (!wxApi.isWXAppInstalled()) {
                android.widget.Toast.makeText(this, "您的设备未安装微信客户端", android.widget.Toast.LENGTH_SHORT).show();
                return;
            }
            sendWxAuth("wechat_sdk_demo_spk");
        }
    }

    /**
     * Checks in order: phone present, phone exactly 11 characters after trimming, captcha text
     * present; only then asks the presenter to send the SMS code.
     */
    public final void requestCode() {
        if (TextUtils.isEmpty(getAccount())) {
            showToast("请输入手机号！");
            return;
        }
        if (getAccount().length() != 11) {
            showToast("请输入正确手机号！");
            return;
        }
        if (TextUtils.isEmpty(getCaptcha())) {
            ToastUtils.show("请输入图形验证码");
            return;
        }
        getPresenter().sendCode();
    }

    @Override
    public void onClick(View view) {
        // Tapping the captcha image fetches a new captcha, which also replaces captchaId.
        if (view.getId() == R.id.invite_code) {
            if (getPresenter() != null) {
                getPresenter().getCaptcha();
            }
        } else if (view.getId() == R.id.send_btn) {
            // The send, verify and WeChat buttons share one pattern: if the box is unticked, show
            // the agreement dialog and let its callback do the action; otherwise act at once.
            if (!agreed) {
                DialogUtils.showAgreementDialog(this, this::onSendCodeAgreed).show();
            } else {
                requestCode();
            }
        } else if (view.getId() == R.id.tv_verify_btn) {
            if (!agreed) {
                DialogUtils.showAgreementDialog(this, this::onValidCodeAgreed).show();
            } else {
                getPresenter().validCode();
            }
        } else if (view.getId() == R.id.wx_login_btn) {
            if (!agreed) {
                DialogUtils.showAgreementDialog(this, this::onWechatAgreed).show();
            } else {
                if (!wxApi.isWXAppInstalled()) {
                    android.widget.Toast.makeText(this, "您的设备未安装微信客户端", android.widget.Toast.LENGTH_SHORT).show();
                    return;
                }
                sendWxAuth("wechat_sdk_demo_spk");
            }
        } else if (view.getId() == R.id.bottom_privacy_tv) {
            launchActivityWithBundle(WebActivity.class, new IntentBundleBuilder()
                    .putString("url", ApiClients.serverUrl("http://api.company.example/appManage/app/article/u/protocolInfo?protocolId=22b1960072d44f5c9ac1221726b79914"))
                    .getBundle());
        } else if (view.getId() == R.id.bottom_agreement_tv) {
            launchActivityWithBundle(WebActivity.class, new IntentBundleBuilder()
                    .putString("url", ApiClients.serverUrl("http://api.company.example/appManage/app/article/u/protocolInfo?protocolId=6848c8d19ee14b21aae68ec2dcde574b"))
                    .getBundle());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the countdown and unregisters from WeChat so neither holds this activity after
        // destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (wxApi != null) {
            wxApi.unregisterApp();
            wxApi = null;
        }
    }

    @Subscribe
    public void onWXEvent(WXEvent event) {
        // In bind mode, an event already marked consumed only ends bind mode; status 3 marks the
        // event consumed and binds with its message; status 2 ends bind mode with a failure toast.
        // Outside bind mode every event, whatever its status, goes to loginWx.
        if (isBinding) {
            if (event.isBindConsumed()) {
                isBinding = false;
                return;
            } else if (event.getStatus() == 3) {
                event.setBindConsumed(true);
                if (getPresenter() != null) {
                    getPresenter().bindWechat(event.getMsg());
                }
            } else if (event.getStatus() == 2) {
                isBinding = false;
                showToast(R.string.wx_login_fail);
            }
        } else {
            if (getPresenter() != null) {
                getPresenter().loginWx(event.getMsg());
            }
        }
    }

    public final void sendWxAuth(String state) {
        // Both calls in this class pass "wechat_sdk_demo_spk", so isBinding becomes false and the
        // answer is handled as a login.
        isBinding = "wechat_sdk_demo_bind".equals(state);
        SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo is the WeChat OAuth scope that grants access to the user's profile; the
        // state string is sent with the request and identifies which flow it belongs to.
        req.scope = "snsapi_userinfo";
        req.state = state;
        wxApi.sendReq(req);
    }

    public void loadBase64Image(ImageView imageView, String base64Str) {
        // A null or empty string leaves the current image unchanged.
        if (base64Str != null && !base64Str.isEmpty()) {
            // Strips an optional data-URI prefix before decoding
            String pureBase64Encoded = base64Str;
            if (base64Str.startsWith("data:image/png;base64,")) {
                pureBase64Encoded = base64Str.substring("data:image/png;base64,".length());
            }

            try {
                // Malformed Base64 throws and lands in the catch, which clears the image; bytes
                // that are not an image make decodeByteArray return null, which also clears it.
                byte[] imageBytes = Base64.decode(pureBase64Encoded, Base64.NO_WRAP);
                Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                imageView.setImageBitmap(bitmap);
            } catch (Exception e) {
                imageView.setImageDrawable(null);
            }
        }
    }

    @Override
    public void onLoginSuccess(BaseModel<UserEntity> response) {
        // Stores the user, reloads caches, signs the user into analytics by id and broadcasts the
        // entity before closing the screen; handleLoginAgain undoes the same steps.
        PrefsUtils.putUserEntity(activity, response.getData());
        App.reloadAllCaches();
        MobclickAgent.onProfileSignIn(response.getData().getId());
        EventBus.getDefault().post(response.getData());
        finish();
    }

    @Override
    public void onRegisterSuccess(BaseModel<UserEntity> response) {
        isBinding = false;
        // A missing user in the response still shows the success toast and closes the screen, but
        // stores nothing.
        if (response != null && response.getData() != null) {
            PrefsUtils.putUserEntity(this, response.getData());
            App.reloadAllCaches();
            EventBus.getDefault().post(response.getData());
        }
        showToast(R.string.register_successfully);
        finish();
    }

    @Override
    public void onLogout() {
        sendCodeButton.setText("发送中...");
    }

    @Override
    public void showError2(String message) {
        isBinding = false;
        // An empty or null message falls back to the generic network error text.
        showToast(TextUtils.isEmpty(message) ? getString(R.string.net_error) : message);
    }

    @Override
    public void onSmsSent(BaseModel<String> response) {
        showToast("验证码已发送");
        sendCodeButton.setEnabled(false);
        // The 60 s timer ticking every 1 s is built once and restarted on later sends.
        if (countDownTimer == null) {
            long total = 60 * 1000L;
            countDownTimer = new TextCountDownTimer(total, 1000L, sendCodeButton);
        }
        countDownTimer.start();
    }

    @Override
    public String getAccount() {
        return phoneInput.getText().toString().trim();
    }

    @Override
    public String getPassword() {
        return passwordInput.getText().toString().trim();
    }

    @Override
    public String getCaptcha() {
        return captchaInput.getText().toString().trim();
    }

    @Override
    public String getInviteCode() {
        // Returns the id of the last captcha response, not text the user typed.
        return captchaId;
    }

    @Override
    public void onCaptchaResult(BaseModel<CaptchaModel> response) {
        // A null response or null data throws at the first getData call, so captchaId keeps its
        // previous value and the image is not touched.
        try {
            captchaId = response.getData().getCaptchaId();
            loadBase64Image(captchaImage, response.getData().getImage());
        } catch (NullPointerException e) {
            Log.e("SPK_KCDE", "variable not attached");
        }
    }

    /**
     * Re-enables the send button with the resend label, so the user can request a new code at
     * once.
     */
    @Override
    public void onSetupInfo(String message) {
        showToast(message);
        if (sendCodeButton != null) {
            sendCodeButton.setEnabled(true);
            sendCodeButton.setText("重新发送");
        }
    }

    @Override
    public void onVerifyFail(String message) {
        showToast(message);
        if (sendCodeButton != null) {
            sendCodeButton.setEnabled(true);
            sendCodeButton.setText("重新发送");
        }
    }

    @Override
    public void onWxBindInfo(WxOrTelUserInfo wxOrTelUserInfo) {
        isBinding = false;
        List<DialogUtils.OptionItem> options = new ArrayList<>();
        options.add(new DialogUtils.OptionItem(
                pickDisplayName(wxOrTelUserInfo.getWxMember(), "微信账号"),
                describeVip(wxOrTelUserInfo.getWxMember()),
                wxOrTelUserInfo.getWxMemberId()
        ));
        options.add(new DialogUtils.OptionItem(
                pickDisplayName(wxOrTelUserInfo.getTelMember(), "手机号账号"),
                describeVip(wxOrTelUserInfo.getTelMember()),
                wxOrTelUserInfo.getTelMemberId()
        ));

        DialogUtils.showOptionDialog(this, options, new DialogUtils.OptionListener() {
            @Override
            public void onItemConfirmed(DialogUtils.OptionItem option, int index) {
                if (presenterOf(LoginActivity.this) != null) {
                    ((LoginPresenter) presenterOfConfirm(LoginActivity.this)).bindingConfirm(wxOrTelUserInfo, option.value);
                }
            }

            @Override
            public void onCancel() {
                // Cancelling the choice closes the login screen without binding.
                LoginActivity.this.finish();
            }
        });
    }

    @Override
    public void showToast2(String message) {
        showToast(message);
    }

    @Override
    public void onNetworkError(String errorMessage) {
        showToast(errorMessage);
    }

    /**
     * Uses the nickname, else the account, else the fallback, and removes every literal "null"
     * substring; for example "Tomnull" becomes "Tom".
     */
    private String pickDisplayName(UserEntity entity, String fallback) {
        if (entity == null) {
            return fallback.replace("null", "");
        }
        String displayName = fallback;
        if (!TextUtils.isEmpty(entity.getNickname())) {
            displayName = entity.getNickname();
        } else if (!TextUtils.isEmpty(entity.getAccount())) {
            displayName = entity.getAccount();
        }
        return displayName.replace("null", "");
    }

    /**
     * Non-VIP or missing users show the plain label; for a VIP whose end time is X the text is
     * "会员用户：X到期", and without an end time it is "会员用户".
     */
    private String describeVip(UserEntity entity) {
        if (entity == null || !entity.isVip()) {
            return "普通用户";
        }
        String endTime = "";
        if (entity.getVipEndTime() != null) {
            endTime = entity.getVipEndTime().replace("null", "");
        }
        return TextUtils.isEmpty(endTime) ? "会员用户" : "会员用户：" + endTime + "到期";
    }

    public static BasePresenter presenterOf(LoginActivity activity) {
        return activity.getPresenter();
    }

    public static BasePresenter presenterOfConfirm(LoginActivity activity) {
        return activity.getPresenter();
    }
}
