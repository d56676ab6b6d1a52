package com.fenvorix.spk.login_mobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvorix.spk.App;
import com.fenvorix.spk.R;
import com.fenvorix.spk.base.BaseMvpActivity;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.CaptchaModel;
import com.fenvorix.spk.model.UserEntity;
import com.fenvorix.spk.mvp.login.LoginPresenter;
import com.fenvorix.spk.utils.PrefsUtils;
import com.fenvorix.spk.utils.TextCountDownTimer;

import org.greenrobot.eventbus.EventBus;

import login.LoginView;

/**
 * 手机号 + 短信验证码登录
 */
public class LoginByPhoneActivity extends BaseMvpActivity<LoginPresenter> implements LoginView, View.OnClickListener {
    public EditText phoneInput;
    public EditText captchaInput;
    public EditText codeInput;
    public ImageView captchaImage;
    public TextView sendCodeButton;
    public TextCountDownTimer countDownTimer;
    public String captchaId = "";

    public static void start(Context context) {
        Intent intent = new Intent(context, LoginByPhoneActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void launch(Activity activity) {
        start(activity);
    }

    @Override
    public LoginPresenter createPresenter() {
        return new LoginPresenter(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login_phone;
    }

    @Override
    public void initListeners() {
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        titleBar.setTitleMainText(getString(R.string.login_phone_title));
        phoneInput = findViewById(R.id.et_phone);
        captchaInput = findViewById(R.id.et_captcha);
        codeInput = findViewById(R.id.et_code);
        captchaImage = findViewById(R.id.iv_captcha);
        sendCodeButton = findViewById(R.id.tv_send_code);

        captchaImage.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        findViewById(R.id.tv_login).setOnClickListener(this);

        getPresenter().getCaptcha();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_captcha) {
            getPresenter().getCaptcha();
        } else if (view.getId() == R.id.tv_send_code) {
            requestCode();
        } else if (view.getId() == R.id.tv_login) {
            if (!checkPhone()) {
                return;
            }
            if (TextUtils.isEmpty(getPassword())) {
                showToast("请输入短信验证码");
                return;
            }
            getPresenter().validCode();
        }
    }

    public final boolean checkPhone() {
        if (TextUtils.isEmpty(getAccount())) {
            showToast("请输入手机号！");
            return false;
        }
        if (getAccount().length() != 11) {
            showToast("请输入正确手机号！");
            return false;
        }
        return true;
    }

    public final void requestCode() {
        if (!checkPhone()) {
            return;
        }
        if (TextUtils.isEmpty(getCaptcha())) {
            showToast("请输入图形验证码");
            return;
        }
        sendCodeButton.setEnabled(false);
        getPresenter().sendCode();
    }

    @Override
    public String getAccount() {
        return phoneInput.getText().toString().trim();
    }

    @Override
    public String getPassword() {
        return codeInput.getText().toString().trim();
    }

    @Override
    public String getCaptcha() {
        return captchaInput.getText().toString().trim();
    }

    @Override
    public String getInviteCode() {
        return captchaId;
    }

    @Override
    public void onCaptchaResult(BaseModel<CaptchaModel> response) {
        captchaId = response.getData().getCaptchaId();
        String image = response.getData().getImage();
        if (TextUtils.isEmpty(image)) {
            return;
        }
        // Strips an optional data-URI prefix before decoding
        if (image.startsWith("data:image/png;base64,")) {
            image = image.substring("data:image/png;base64,".length());
        }
        try {
            byte[] imageBytes = Base64.decode(image, Base64.NO_WRAP);
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            captchaImage.setImageBitmap(bitmap);
        } catch (IllegalArgumentException e) {
            showToast("图形验证码加载失败，请点击刷新");
        }
    }

    @Override
    public void onSmsSent(BaseModel<String> response) {
        showToast("验证码已发送");
        if (countDownTimer == null) {
            countDownTimer = new TextCountDownTimer(60 * 1000L, 1000L, sendCodeButton);
        }
        countDownTimer.start();
    }

    @Override
    public void onVerifyFail(String message) {
        showToast(TextUtils.isEmpty(message) ? "验证码发送失败" : message);
        sendCodeButton.setEnabled(true);
        // Fetches a fresh image captcha for the next try.
        getPresenter().getCaptcha();
    }

    @Override
    public void onLoginSuccess(BaseModel<UserEntity> response) {
        PrefsUtils.putUserEntity(this, response.getData());
        App.reloadAllCaches();
        EventBus.getDefault().post(response.getData());
        showToast("登录成功");
        finish();
    }

    @Override
    public void showError2(String message) {
        showToast(TextUtils.isEmpty(message) ? "登录失败" : message);
    }

    @Override
    public void onNetworkError(String message) {
        sendCodeButton.setEnabled(true);
        showToast(TextUtils.isEmpty(message) ? "网络连接失败，请稍后重试" : message);
    }

    @Override
    public void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancelAndReset();
            countDownTimer = null;
        }
        super.onDestroy();
    }
}
