package com.fenvorix.spk.login_mobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fenvorix.spk.ui.aty.LoginActivity;

/**
 * 手机号 + 短信验证码登录: the screen the log-in gates open, which is LoginActivity (phone, image captcha, SMS code).
 */
public class LoginByPhoneActivity extends LoginActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, LoginByPhoneActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
