/*
 * Abstract activity base that runs a fixed onCreate sequence: it inflates the subclass layout,
 * pads the content for the bottom system bar, creates a progress HUD, caches the login id, sets up
 * an optional title bar, registers with EventBus and then calls initData. It also sets or clears
 * FLAG_SECURE on the window as screen casting starts and stops, hides the keyboard on taps outside
 * a focused EditText, and offers toast, HUD and navigation helpers. onDestroy removes the cast
 * listener and EventBus registration, then nulls the shared view fields, so subclasses must not
 * use them after super.onDestroy().
 */
package com.fenvorix.spk.base;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.aries.ui.view.title.TitleBarView;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.fenvorix.spk.App;
import com.fenvorix.spk.R;
import com.fenvorix.spk.event.AppEvent;
import com.fenvorix.spk.login_mobile.LoginByPhoneActivity;
import com.fenvorix.spk.ui.aty.VipActivity;
import com.fenvorix.spk.utils.LoadingDialogUtil;
import com.fenvorix.spk.utils.NavigationUtils;
import com.fenvorix.spk.utils.PaperDownloadUtils;
import com.fenvorix.spk.utils.ScreenCastHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.guard.AntiHijacking;

import toast.ToastUtils;

public abstract class BaseActivity extends RxAppCompatActivity {
    public String uid;
    /**
     * Set to this in onCreate and nulled in onDestroy; isFinish, getMContext and the launch
     * helpers all read it, so they see null before onCreate and after onDestroy.
     */
    public Activity activity;
    public View contentView;
    /**
     * Shared by every instance; used to post the delayed privacy toast on the main thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Action deferred by requestStoragePermission until the result for request code 1001 arrives;
     * cleared before it runs.
     */
    public Runnable pendingPermissionAction;
    /** False while a screen's permission request is pending (set by the AI helper tab's permission flows). */
    public boolean permissionFlowActive = true;
    public TitleBarView titleBar;
    /**
     * Last custom toast from this activity; cancelled before a new one is shown and again in
     * onDestroy, so messages do not pile up.
     */
    public Toast toast;
    public SVProgressHUD svpHud;

    public void setTitleDividerVisible(boolean visible) {
        titleBar.setDividerVisible(visible);
    }

    public boolean shouldShowTitleDivider() {
        return true;
    }

    /**
     * Builds a plain TextView with the custom background, white text and padding, and shows it as
     * a short toast 250 px above the bottom edge.
     */
    public final void showCustomToast(String message) {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        TextView textView = new TextView(this);
        textView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        textView.setBackgroundResource(R.drawable.bg_toast_custom);
        textView.setTextColor(Color.WHITE);
        textView.setPadding(30, 20, 30, 20);
        textView.setText(message);
        toast = new Toast(BaseActivity.this);
        toast.setView(textView);
        toast.setGravity(Gravity.BOTTOM, 0, 250);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    public void launchActivityFrom(Activity context, Class<? extends Activity> activity, Bundle args) {
        NavigationUtils.startActivityWithBundle(context, activity, args);
    }

    public void launchActivity(Class<? extends Activity> activity) {
        launchActivityWithBundle(activity, null);
    }

    /**
     * Passes the activity field as the starting context, so it needs onCreate to have run.
     */
    public void launchActivityWithBundle(Class<? extends Activity> activity, Bundle args) {
        launchActivityFrom(this.activity, activity, args);
    }

    /***
     * setContentView 之前回调
     */
    public void onBeforeContentView() {
    }

    /**
     * On each ACTION_DOWN, hides the soft keyboard when the focused view is an EditText and the
     * touch lands outside it; the event is still passed to super, so the tap reaches its target.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (shouldHideKeyboard(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (null != imm) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Compares the event coordinates with the view's window rectangle using strict bounds, so a
     * touch exactly on an edge counts as outside. Example: an EditText at (100,200) sized 300x50
     * spans x 100..400 and y 200..250; a touch at (50,220) returns true. A null or non-EditText
     * view returns false.
     */
    public boolean shouldHideKeyboard(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);

            int left = l[0];
            int top = l[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();

            return !(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    public Context getMContext() {
        return activity;
    }

    public String getUid() {
        // Reloads from the user entity only when the cached id is empty, so a login made after
        // onCreate is picked up on the next call.
        if (TextUtils.isEmpty(uid)) {
            isLogin();
        }
        return uid;
    }

    public void gotoLogin() {
        LoginByPhoneActivity.start(this);
    }

    public void gotoVip() {
        launchActivity(VipActivity.class);
    }

    /**
     * True before onCreate and after onDestroy (activity is null) as well as while finishing or
     * destroyed; callers use it to skip UI work once the screen is gone.
     */
    public boolean isFinish() {
        return activity == null || activity.isFinishing()
                || activity.isDestroyed() || activity.getFragmentManager().isDestroyed();
    }

    public boolean isLogin() {
        // Caches the user entity's id into uid and turns a null or empty id into an empty string,
        // so uid is never null after this call.
        uid = App.getUserEntity().getId();
        if (!TextUtils.isEmpty(uid)) {
            return true;
        } else {
            uid = "";
            return false;
        }
    }

    /**
     * 在原有底部内边距上加上系统栏底部的 inset
     */
    public static WindowInsetsCompat applyBottomPadding(int paddingBottom, View view, WindowInsetsCompat insets) {
        // Adds the system-bar bottom inset to the given base padding, not to the view's current
        // padding, so repeated inset passes do not stack: base 16 with inset 48 gives 64 every
        // time.
        int bottom = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom;

        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), paddingBottom + bottom);

        // Returned unconsumed, so child views still receive the same insets.
        return insets;
    }

    /**
     * Subclasses return false to keep the content flush with the bottom edge.
     */
    public boolean shouldApplyBottomInset() {
        return true;
    }

    public final void applyBottomInsetToContent() {
        if (contentView == null) {
            return;
        }

        // Captured once before the listener is set, so each inset pass starts from the layout's
        // own padding.
        int paddingBottom = contentView.getPaddingBottom();

        ViewCompat.setOnApplyWindowInsetsListener(contentView, (view, insets) -> applyBottomPadding(paddingBottom, view, insets));
    }

    @Subscribe
    public void onAppEvent(AppEvent event) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come first, since inflation, isFinish and the launch helpers below read this field.
        activity = this;
        // Applied before the layout is shown, so a privacy-mode page starts secure unless a cast
        // it allows is already running.
        updateSecureFlag();
        //投屏监听
        ScreenCastHelper.addListener(captureListener);
        onBeforeContentView();
        View view = View.inflate(activity, getLayoutId(), null);
        setContentView(view);
        // Assigned before applyBottomInsetToContent, which returns early while contentView is
        // null.
        contentView = view;
        if (shouldApplyBottomInset()) {
            applyBottomInsetToContent();
        }
        svpHud = new SVProgressHUD(this);
        isLogin();
        // initListeners is called only from initTitleBar after a title bar is found, so a layout
        // without R.id.titleBar never gets it.
        initTitleBar();
        registerEventBus();
        // Runs last, after the HUD, uid, title bar and EventBus are ready.
        initData(savedInstanceState);

    }

    public void registerEventBus() {
        // The isRegistered check avoids the exception EventBus throws on a second registration of
        // the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    //初始化title
    public void initTitleBar() {
        titleBar = findViewById(R.id.titleBar);
        if (titleBar == null) {
            return;
        }
        statusBarMode = titleBar.getStatusBarModeType();

        // Mode values of zero or below get a status alpha of 102.
        if (statusBarMode <= 0) {
            titleBar.setStatusAlpha(102);
        }
        titleBar.setOnLeftTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title bar's left text acts as the back button.
                onBackPressed();
            }
        });
        titleBar.setImmersible(this, true, true, true);
        setTitleDividerVisible(shouldShowTitleDivider());
        initListeners();
    }

    // ---------- 首次 onResume 标记 ----------//
    public boolean firstResume = true;

    @Override
    public void onResume() {
        super.onResume();
        AntiHijacking.onActivityResumed(this);
        // Rechecked on every resume, since the cast state may have changed while the page was in
        // the background.
        updateSecureFlag();
        // onFirstResume runs once per instance, after super.onResume and the secure-flag update.
        if (firstResume) {
            firstResume = false;
            onFirstResume();
        }
    }

    public void onFirstResume() {
    }

    @Override
    public void onDestroy() {
        // Cleanup runs before super.onDestroy while the window and views still exist; the fields
        // are nulled only after it.
        AntiHijacking.onActivityDestroyed(this);
        //取消投屏监听
        ScreenCastHelper.removeListener(captureListener);
        LoadingDialogUtil.dismissOnMainThread();
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        if (svpHud != null && svpHud.isShowing()) {
            svpHud.dismiss(-1, "");
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        super.onDestroy();
        // Once these are null, isFinish returns true and getMContext returns null for any late
        // callback.
        titleBar = null;
        activity = null;
        contentView = null;
        toast = null;
        svpHud = null;
    }

    @Override
    public void onPause() {
        // Passes the subclass's tracking choice before the pause reaches super.
        AntiHijacking.onActivityPaused(this, shouldTrackPause());
        super.onPause();
    }

    public boolean shouldTrackPause() {
        return false;
    }

    /**
     * Layout resource inflated in onCreate, after onBeforeContentView.
     */
    public abstract int getLayoutId();

    public abstract void initListeners();

    /**
     * Receives the same bundle as onCreate and runs at its end.
     */
    public abstract void initData(Bundle savedInstanceState);

    /**
     * 请求存储权限，已授权则直接执行 action，否则申请后执行。
     */
    public void requestStoragePermission(Runnable action) {
        // Runs the action at once when permission is already granted; otherwise stores it,
        // replacing any earlier pending action, and requests WRITE_EXTERNAL_STORAGE with code
        // 1001.
        if (PaperDownloadUtils.hasStoragePermission(this)) {
            action.run();
        } else {
            pendingPermissionAction = action;
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1001);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 1001 is handled. The pending action is cleared before it runs, so it cannot
        // fire twice; a denial, an empty result array or a missing action shows the storage toast
        // instead.
        if (requestCode == 1001) {
            Runnable action = pendingPermissionAction;
            pendingPermissionAction = null;
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && action != null) {
                action.run();
            } else {
                showToast("需要存储权限才能保存试卷到下载目录");
            }
        }
    }

    // ---------- 投屏防录屏 ----------//

    public int statusBarMode = 0;
    /**
     * Lets FLAG_SECURE be cleared only once per cast; reset whenever the flag is set again.
     */
    public boolean secureFlagCleared = false;
    /**
     * Set once and never reset in this class, so the privacy toast appears at most once per
     * instance.
     */
    public boolean privacyToastShown = false;

    /**
     * Held in a final field so the same object goes to addListener and removeListener; a fresh
     * method reference on removal would not match.
     */
    public final ScreenCastHelper.CastListener captureListener =
            this::onCaptureStateChanged;

    /**
     * 是否启用隐私防护，子类覆写返回 true
     */
    public boolean isPrivacyModeEnabled() {
        // With the default false, updateSecureFlag leaves the window flags untouched.
        return false;
    }

    /**
     * 投屏时是否允许本页显示。
     */
    public boolean allowsProjectionDisplay() {
        return true;
    }

    public final void updateSecureFlag() {
        // Called from onCreate, onResume and cast changes. With privacy mode on, casting on a page
        // that allows projection clears FLAG_SECURE; every other case, including no cast at all,
        // sets it. Example: a cast on a page that disallows projection sets the flag and, the
        // first time, posts the privacy toast 800 ms later.
        if (!isPrivacyModeEnabled()) return;

        // 投屏中且本页允许显示时清除 FLAG_SECURE，否则设置 FLAG_SECURE
        boolean casting = ScreenCastHelper.isCasting();

        if (casting && allowsProjectionDisplay()) {
            if (!secureFlagCleared) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                secureFlagCleared = true;
                new StringBuilder().append(getClass().getSimpleName()).append("：投屏中，放行本页显示");
            }
        } else {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
            secureFlagCleared = false;
            if (casting && !privacyToastShown) {
                privacyToastShown = true;
                // Delayed on the static handler; showPrivacyToast checks finishing and destroyed
                // again because the page may be gone by then.
                mainHandler.postDelayed(this::showPrivacyToast, 800L);
            }
        }
    }

    /**
     * Ignores the passed state and lets updateSecureFlag reread ScreenCastHelper.isCasting(),
     * skipping pages that are finishing or destroyed.
     */
    private void onCaptureStateChanged(boolean isCaptured) {
        // 投屏状态变化时重新同步 FLAG_SECURE
        if (isFinishing() || isDestroyed()) return;
        updateSecureFlag();
    }

    /**
     * 投屏防护提示。
     */
    public final void showPrivacyToast() {
        if (isFinishing() || isDestroyed()) return;
        Toast.makeText(this, "投屏画面已受保护：当前页面涉及隐私，请在手机端操作",
                Toast.LENGTH_LONG).show();
    }

    public final boolean isNetworkConnected(Context context) {
        // Result comes from NotificationManagerCompat.areNotificationsEnabled for the given
        // context; showToast uses it to pick which toast to show.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public void showDefault() {
        if (svpHud != null) {
            svpHud.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.Black);
        }
    }

    public void showLoading(String status) {
        // Falls back to the loading string for a null or empty status. svpHud is used without a
        // null check, so this must not run after onDestroy.
        String msg = TextUtils.isEmpty(status) ? getString(R.string.loading) : status;
        svpHud.showWithStatus(msg, SVProgressHUD.SVProgressHUDMaskType.Black);
    }

    public void showLoading(int status) {

        this.showLoading(this.getResources().getString(status));
    }

    public void showToast(int msgResId) {
        showToast(this.getResources().getString(msgResId));
    }

    public void showToast(String msg) {
        // When areNotificationsEnabled is false the message goes through ToastUtils; otherwise the
        // custom view toast is used.
        if (!isNetworkConnected(this)) {
            ToastUtils.show(msg);
        } else {
            this.showCustomToast(msg);
        }

    }

    public void showError(String status) {
        if (svpHud != null) {
            svpHud.showErrorWithStatus(TextUtils.isEmpty(status) ? "" : status, SVProgressHUD.SVProgressHUDMaskType.Black);
        }
    }

    public void showProgress(int progress) {
        if (svpHud != null) {
            // Progress is set on the bar before showing, so the HUD appears with the new value.
            svpHud.getProgressBar().setProgress(progress);
            svpHud.showWithProgress("", SVProgressHUD.SVProgressHUDMaskType.Black);
        }
    }

    public void showSuccess(String status) {
        // No null check on svpHud, unlike the other HUD helpers.
        svpHud.showSuccessWithStatus(TextUtils.isEmpty(status) ? "" : status, SVProgressHUD.SVProgressHUDMaskType.Black);

    }

    public void showWarning(String status) {
        if (svpHud != null) {
            svpHud.showInfoWithStatus(TextUtils.isEmpty(status) ? "" : status, SVProgressHUD.SVProgressHUDMaskType.Black);
        }
    }

    public void hide(int delayMillis, String hdMsg) {
        // Dismisses only a visible HUD; otherwise the call does nothing.
        if (svpHud != null && svpHud.isShowing()) {
            svpHud.dismiss(delayMillis, hdMsg);

        }
    }

    public boolean isVip3() {
        // Null-safe on the user entity, returning false when there is none.
        return App.getUserEntity() != null && App.getUserEntity().isVip();
    }
}
