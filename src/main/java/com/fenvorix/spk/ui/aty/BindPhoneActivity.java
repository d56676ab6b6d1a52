/*
 * Binds a phone number to an account through a picture captcha and an SMS code, with
 * BindPhonePresenter doing the network work. The screen loads a captcha at start, stores its
 * captchaId, and the presenter later reads the phone, codes and ids back through the CaptchaView
 * getters. A successful SMS send starts a 60-second countdown on the send button, and a failed
 * send or a failed captcha load fetches a new captcha. When both a WeChat account and a phone
 * account exist, the user picks one in a dialog. On a successful bind the returned user is saved,
 * caches are reloaded, the user is posted on EventBus and the screen closes.
 */
package com.fenvorix.spk.ui.aty;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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
import com.fenvorix.spk.model.WxOrTelUserInfo;
import com.fenvorix.spk.mvp.bindphone.BindPhonePresenter;
import com.fenvorix.spk.utils.TextCountDownTimer;
import com.fenvorix.spk.utils.PrefsUtils;

import org.greenrobot.eventbus.EventBus;
import bindphone.CaptchaView;

public class BindPhoneActivity extends BaseMvpActivity<BindPhonePresenter> implements CaptchaView {

  public EditText phoneInput;
  public EditText captchaInput;
  public EditText smsCodeInput;
  public ImageView captchaImage;
  public TextView sendCodeButton;
  /**
   * Set from the most recent successful captcha load and null before the first one; getCaptchaId
   * returns it as is.
   */
  public String captchaId;
  public TextCountDownTimer countDownTimer;
  /**
   * Explicit ids from startWithIds; when these are empty, getUid and getOpenId fall back to the
   * logged-in user.
   */
  public String bindUid;
  public String bindOpenId;
  /**
   * Limits automatic captcha reloads after a failure to one, until a captcha loads successfully
   * again.
   */
  private boolean captchaRetried;

  private static final String EXTRA_BIND_UID = "bind_uid";
  private static final String EXTRA_BIND_OPENID = "bind_open_id";

  public static void start(Context context) {
    // With null ids, both getters fall back to the user stored in App.
    startWithIds(context, null, null);
  }

  public static void startWithIds(Context context, String uid, String openId) {
    Intent starter = new Intent(context, BindPhoneActivity.class);
    starter.putExtra(EXTRA_BIND_UID, uid);
    starter.putExtra(EXTRA_BIND_OPENID, openId);
    context.startActivity(starter);
  }

  @Override
  public BindPhonePresenter createPresenter() {
    return new BindPhonePresenter(this);
  }

  @Override
  public int getLayoutId() {
    return R.layout.activity_bind_phone;
  }

  @Override
  public void initTitleBar() {
  }

  @Override
  public void initListeners() {
  }

  @Override
  public void initData(Bundle savedInstanceState) {
    if (getIntent() != null) {
      bindUid = getIntent().getStringExtra(EXTRA_BIND_UID);
      bindOpenId = getIntent().getStringExtra(EXTRA_BIND_OPENID);
    }
    phoneInput = findViewById(R.id.tv_phone);
    captchaInput = findViewById(R.id.tv_captcha);
    smsCodeInput = findViewById(R.id.tv_code);
    captchaImage = findViewById(R.id.image_captcha);
    sendCodeButton = findViewById(R.id.tv_send_code);

    captchaImage.setOnClickListener(this::onCaptchaClick);
    sendCodeButton.setOnClickListener(this::onSendCodeClick);
    findViewById(R.id.btn_bind).setOnClickListener(this::onBindClick);
    getPresenter().getCaptcha();
  }

  private void onCaptchaClick(View v) {
    getPresenter().getCaptcha();
  }

  private void onSendCodeClick(View v) {
    getPresenter().sendCode();
  }

  private void onBindClick(View v) {
    getPresenter().bind();
  }

  private void showCaptchaImage(ImageView imageView, String base64) {
    if (base64 == null || base64.isEmpty()) return;
    String data = base64;
    if (data.startsWith("data:image/png;base64,")) {
      // 22 is the length of the "data:image/png;base64," prefix, so only the raw Base64 text is
      // decoded.
      data = data.substring(22);
    }
    try {
      // If decoding fails, the exception is caught and the previous image is cleared.
      byte[] bytes = android.util.Base64.decode(data, android.util.Base64.NO_WRAP);
      // BitmapFactory returns null for bytes it cannot decode, which also clears the image.
      imageView.setImageBitmap(android.graphics.BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
    } catch (Exception ex) {
      imageView.setImageDrawable(null);
      Log.e("BindPhone", "captcha decode error: " + ex.getMessage());
    }
  }

  /**
   * 显示获取验证码的信息
   */
  @Override
  public void onCaptchaSuccess(BaseModel<CaptchaModel> captcha) {
    try {
      if (captcha != null && captcha.getData() != null) {
        captchaId = captcha.getData().getCaptchaId();
        // A good load resets the retry flag so a later failure may again retry once.
        captchaRetried = false;
        showCaptchaImage(captchaImage, captcha.getData().getImage());
      }
    } catch (Exception ex) {
      Log.e("BindPhone", "captcha show error: " + ex.getMessage());
    }
  }

  /**
   * 获取验证码
   */
  @Override
  public void onSendCodeStart() {
    sendCodeButton.setText(R.string.get_sms_loading_title);
  }

  /**
   * 获取验证码成功
   */
  @Override
  public void onSendCodeSuccess(BaseModel<String> result) {
    showToast(R.string.get_sms_title);
    sendCodeButton.setEnabled(false);
    // Countdown 60s
    if (countDownTimer == null) {
      countDownTimer = new TextCountDownTimer(60000L, 1000L, sendCodeButton);
    }
    countDownTimer.start();
  }

  /**
   * 获取验证码失败
   */
  @Override
  public void onSendCodeFail(String error) {
    // An empty server message falls back to the generic failure string.
    showToast(TextUtils.isEmpty(error) ? getString(R.string.get_sms_fail_title) : error);
    sendCodeButton.setEnabled(true);
    sendCodeButton.setText(R.string.get_sms_btn_title);
    // refresh captcha on error
    getPresenter().getCaptcha();
  }

  @Override
  public void showAccountChoice(WxOrTelUserInfo model) {
    // present account choices to user
    java.util.List<com.fenvorix.spk.utils.DialogUtils.OptionItem> items = new java.util.ArrayList<>();
    // The WeChat account is option 0 and the phone account option 1, and each item's value is that
    // side's member id, which goes to bindingConfirm with the same model.
    items.add(new com.fenvorix.spk.utils.DialogUtils.OptionItem(
        pickDisplayName(model.getWxMember(), "微信账号"),
        describeMembership(model.getWxMember()),
        model.getWxMemberId()));
    items.add(new com.fenvorix.spk.utils.DialogUtils.OptionItem(
        pickDisplayName(model.getTelMember(), "手机号账号"),
        describeMembership(model.getTelMember()),
        model.getTelMemberId()));
    com.fenvorix.spk.utils.DialogUtils.showOptionDialog(this, items, new com.fenvorix.spk.utils.DialogUtils.OptionListener() {
      @Override
      public void onItemConfirmed(com.fenvorix.spk.utils.DialogUtils.OptionItem item, int position) {
        getPresenter().bindingConfirm(model, item.value);
      }

      @Override
      public void onCancel() { /* no-op */ }
    });
  }

  /**
   * Picks the nickname, then the account, then the fallback, and removes every "null" substring,
   * so a nickname of "nullTom" becomes "Tom" and one of "null" becomes empty.
   */
  public final String pickDisplayName(UserEntity u, String fallback) {
    String name = fallback;
    if (u != null) {
      if (!TextUtils.isEmpty(u.getNickname())) name = u.getNickname();
      else if (!TextUtils.isEmpty(u.getAccount())) name = u.getAccount();
    }
    if (name.contains("null")) name = name.replace("null", "");
    return name;
  }

  public final String describeMembership(UserEntity u) {
    // Users who are missing or not VIP get the plain label, and a VIP with no end time, or one
    // that reads "null", gets the member label with no date.
    if (u == null || !u.isVip()) return "普通用户";
    String end = u.getVipEndTime() != null ? u.getVipEndTime().replace("null", "") : "";
    return TextUtils.isEmpty(end) ? "会员用户" : ("会员用户：" + end + "到期");
  }

  /**
   * 绑定手机号成功
   */
  @Override
  public void onBindSuccess(BaseModel<UserEntity> entity) {
    showToast(R.string.bind_phone_success);
    // The screen closes even when no user data came back; then nothing is saved or posted.
    if (entity != null && entity.getData() != null) {
      PrefsUtils.putUserEntity(this, entity.getData());
      App.reloadAllCaches();
      EventBus.getDefault().post(entity.getData());
    }
    finish();
  }

  /**
   * 绑定手机号失败
   */
  @Override
  public void onBindFail(String error) {
    showToast(error);
  }

  /**
   * 返回UID
   */
  @Override
  public String getUid() {
    if (!TextUtils.isEmpty(bindUid)) return bindUid;
    UserEntity userEntity = App.getUserEntity();
    // The user's uid is preferred, with id used when uid is empty, and an empty string is returned
    // when no user is logged in.
    return userEntity != null ? (TextUtils.isEmpty(userEntity.getUid()) ? userEntity.getId() : userEntity.getUid()) : "";
  }

  /**
   * 返回手机号
   */
  @Override
  public String getPhone() {
    return phoneInput.getText().toString().trim();
  }

  /**
   * 返回短信验证码
   */
  @Override
  public String getSmsCode() {
    return smsCodeInput.getText().toString().trim();
  }

  /**
   * 返回openId
   */
  @Override
  public String getOpenId() {
    if (!TextUtils.isEmpty(bindOpenId)) return bindOpenId;
    UserEntity userEntity = App.getUserEntity();
    return userEntity != null ? userEntity.getOpenId() : "";
  }

  /**
   * 返回验证码ID
   */
  @Override
  public String getCaptchaId() {
    return captchaId;
  }

  /**
   * 验证码图片的文本
   */
  @Override
  public String getCaptcha() {
    return captchaInput.getText().toString().trim();
  }

  public boolean isImmersive() {
    return true;
  }

  public boolean showTitleBar() {
    return false;
  }

  /**
   * 清理
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    // Stops the countdown so it no longer updates the button after the screen is gone.
    if (countDownTimer != null) {
      countDownTimer.cancelAndReset();
      countDownTimer = null;
    }
  }

  /**
   * 提示失败信息并刷新验证码
   */
  @Override
  public void onCaptchaFail(String msg) {
    showToast(TextUtils.isEmpty(msg) ? getString(R.string.common_save_fail_title) : msg);
    // Without this flag, a captcha endpoint that keeps failing would reload the captcha over and
    // over, showing a toast each time.
    if (!captchaRetried) {
      captchaRetried = true;
      getPresenter().getCaptcha();
    }
  }
}
