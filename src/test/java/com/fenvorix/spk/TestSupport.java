package com.fenvorix.spk;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvorix.spk.model.UserEntity;
import com.fenvorix.spk.utils.PrefsUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import server.AppServer;

/** Drives screens as a user would: waits for the io threads while the main looper runs. */
public final class TestSupport {

    private TestSupport() {
    }

    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** True once the view shows a picture that Glide decoded: a bitmap of no resource (not the placeholder). */
    public static boolean showsPicture(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable && shadowOf(view.getDrawable()).getCreatedFromResId() == -1;
    }

    public static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    public static void click(View root, int id) {
        root.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Text of the latest toast, plain or with the app's custom text view. */
    public static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        if (toast.getView() instanceof TextView) {
            return ((TextView) toast.getView()).getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** Logs a phone in on the server with its captcha and SMS code and stores the user as the app does. */
    public static UserEntity logIn(AppServer server, String phone) throws IOException {
        JsonObject captcha = post(server, "app/member/u/captcha", new FormBody.Builder().build());
        String captchaId = captcha.getAsJsonObject("data").get("captchaId").getAsString();
        post(server, "app/member/u/sendSms", new FormBody.Builder().add("phone", phone)
                .add("captchaId", captchaId).add("captcha", server.captchaText(captchaId)).build());
        JsonObject login = post(server, "app/member/u/loginByCode", new FormBody.Builder().add("phone", phone)
                .add("code", server.smsCode(phone)).build());
        UserEntity user = new Gson().fromJson(login.get("data"), UserEntity.class);
        PrefsUtils.putUserEntity(App.instance, user);
        App.reloadAllCaches();
        return user;
    }

    private static JsonObject post(AppServer server, String path, FormBody body) throws IOException {
        Request request = new Request.Builder().url(server.url() + "/api.example/appManage/" + path).post(body).build();
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            return new Gson().fromJson(response.body().string(), JsonObject.class);
        }
    }
}
