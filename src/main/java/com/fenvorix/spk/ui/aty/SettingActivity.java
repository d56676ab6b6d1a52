/*
 * Drives the settings screen. initData finds the views, routes their clicks to one onClick
 * dispatcher, sets visibility that depends on login, loads the cache size on an IO thread and asks
 * the SettingPresenter for version info. Clicks open web pages, confirmation dialogs or flows, and
 * results come back through the SettingView and CaptchaView callbacks. WeChat binding spans
 * several calls: startWechatBind sets awaitingWechatBind, onWXEvent forwards the auth result to a
 * separate BindPhonePresenter, and showAccountChoice, onBindFail or onBindSuccess end the wait.
 * Logout and link cancellation both finish in logoutUser, which clears the stored user, posts an
 * empty UserEntity and leaves the screen.
 */
package com.fenvorix.spk.ui.aty;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.aries.ui.view.radius.RadiusTextView;
import com.flyco.dialog.widget.ActionSheetDialog;
import com.flyco.dialog.widget.MaterialDialog;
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
import com.fenvorix.spk.model.CaptchaModel;
import com.fenvorix.spk.model.CheckInfo;
import com.fenvorix.spk.model.UserEntity;
import com.fenvorix.spk.model.WxOrTelUserInfo;
import com.fenvorix.spk.mvp.bindphone.BindPhonePresenter;
import com.fenvorix.spk.mvp.setting.SettingPresenter;
import com.fenvorix.spk.utils.ApkUpdateUtils;
import com.fenvorix.spk.utils.CacheUtils;
import com.fenvorix.spk.utils.DialogUtils;
import com.fenvorix.spk.utils.IntentBundleBuilder;
import com.fenvorix.spk.utils.LogUtils;
import com.fenvorix.spk.utils.PrefsUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.observers.DefaultObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import bindphone.CaptchaView;
import app.dialog.ConfirmDialog;
import com.fenvorix.spk.widget.anim.DismissAnimator;
import setting.SettingView;
import com.fenvorix.spk.widget.anim.ShowAnimator;

/**
 * Uses the presenter from BaseMvpActivity for settings, version, logout and link-cancel calls, and
 * its own BindPhonePresenter for binding; callbacks from both arrive in this one activity.
 */
public class SettingActivity extends BaseMvpActivity<SettingPresenter> implements SettingView, CaptchaView,  View.OnClickListener {


    /*
     *数据
     */
    public CheckInfo checkInfo;

    /*
     *控件
     */
    public TextView cacheSizeView;
    /**
     * Shows "v" plus the version name at start. onVersionChecked replaces it with the formatted
     * version once an update with a download URL is known, and tapping it opens the update dialog.
     */
    public TextView versionView;
    public RadiusTextView logoutView;
    public TextView agreementView;
    public TextView policyView;

    public TextView tipView;
    /**
     * Created in initData with this activity as its view, then detached and cleared in onDestroy.
     * It handles WeChat binding and account-choice confirmation apart from the main presenter.
     */
    public BindPhonePresenter bindPhonePresenter;
    public TextView feedbackView;

    public TextView protocolView;
    public View bindPhoneView;
    public View bindWechatView;

    /**
     * True only from the moment startWechatBind sends the auth request until the first outcome.
     * onWXEvent ignores every event while it is false, so auth results from other flows start no
     * bind here.
     */
    public boolean awaitingWechatBind;

    /*
     *初始化
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        /*
         *find控件
         */
        cacheSizeView = (TextView) findViewById(R.id.cache_size_view);
        versionView = (TextView) findViewById(R.id.version_view);
        agreementView = (TextView) findViewById(R.id.agreement_view);
        policyView = (TextView) findViewById(R.id.policy_view);
        protocolView = (TextView) findViewById(R.id.protocol_view);
        logoutView = (RadiusTextView) findViewById(R.id.logout_view);
        /*
         *点击事件
         */
        findViewById(R.id.clear_cache_rl).setOnClickListener(this);
        versionView.setOnClickListener(this);
        agreementView.setOnClickListener(this);
        policyView.setOnClickListener(this);
        findViewById(R.id.user_countent_tv).setOnClickListener(this);
        findViewById(R.id.personal_info_tv).setOnClickListener(this);
        findViewById(R.id.business_tv).setOnClickListener(this);
        protocolView.setOnClickListener(this);
        logoutView.setOnClickListener(this);
        bindPhoneView = findViewById(R.id.bind_phone_view);
        bindWechatView = findViewById(R.id.bind_wechat_view);
        feedbackView = (TextView) findViewById(R.id.feedback_view);
        tipView = (TextView) findViewById(R.id.tip_view);
        bindPhoneView.setOnClickListener(this);
        bindWechatView.setOnClickListener(this);
        bindPhonePresenter = new BindPhonePresenter(this);
        /*
         *显示控件
         */
        protocolView.setVisibility(isLogin() ? View.VISIBLE : View.GONE);
        logoutView.setVisibility(isLogin() ? View.VISIBLE : View.GONE);
        refreshLoginState();
        /*
         *加载所需数据
         */
        loadCacheSize();
        // Fallback text until onVersionChecked runs. If the package lookup fails, getVersionName
        // returns an empty name and the view shows just "v".
        versionView.setText("v" + getVersionName());
        // The result arrives later through onVersionChecked or onVersionCheckFailed.
        getPresenter().onUpdateVersion();
    }

    @Override
    public void initListeners() {

    }

    /*
     *功能
     */
    @Override
    public void onVersionCheckFailed(String versionName) {
    }

    @Override
    public void onVersionChecked(BaseModel<CheckInfo> result) {
        //检查更新
        if (result != null && result.getData() != null
                && !TextUtils.isEmpty(result.getData().getApkFileUrl())) {
            checkInfo = result.getData();
            versionView.setText(getString(R.string.version_format, getVersionName()));
            versionView.setTextColor(ContextCompat.getColor(this, R.color.color333));
        }
    }

    @Override
    public void onCaptchaSuccess(BaseModel<CaptchaModel> result) {
        //获取验证码
    }

    @Override
    public void onLogoutSuccess(BaseModel<String> result) {
        //退出登录
        try {
            // Whether the server logout succeeds or fails (see onLogoutFailed), the local session
            // ends in logoutUser.
            logoutUser();
        } catch (NullPointerException e) {
            Log.e("SPK_njchoose", "variable not attached");
        }
    }

    public void J(BaseModel<String> result) {
    }

    @Override
    public void onCancelLinkSuccess(BaseModel<String> result) {
        // On success, link cancellation from the agreement dialog signs out locally; on failure it
        // only shows the warning.
        logoutUser();
    }

    @Override
    public void onLogoutFailed(String msg) {
        // Signs out locally even when the server logout fails, as onLogoutSuccess does.
        logoutUser();
    }

    @Override
    public void onCancelLinkFailed(String msg) {
        showWarning(msg);
    }

    @Override
    public void showAccountChoice(WxOrTelUserInfo wxOrTelInfo) {
        // The bind request has produced an account conflict, so the WeChat wait ends here; the
        // chosen account is then confirmed through bindPhonePresenter.
        awaitingWechatBind = false;
        List<DialogUtils.OptionItem> options = new ArrayList<>();
        // Lists the WeChat account first and the phone account second. Each item carries its
        // member id as the value later passed to bindingConfirm.
        options.add(new DialogUtils.OptionItem(pickDisplayName(wxOrTelInfo.getWxMember(), "微信账号"),
                vipStatusText(wxOrTelInfo.getWxMember()),
                wxOrTelInfo.getWxMemberId()));
        options.add(new DialogUtils.OptionItem(pickDisplayName(wxOrTelInfo.getTelMember(), "手机号账号"),
                vipStatusText(wxOrTelInfo.getTelMember()),
                wxOrTelInfo.getTelMemberId()));
        DialogUtils.showOptionDialog(SettingActivity.this, options, new DialogUtils.OptionListener() {
            @Override
            public void onItemConfirmed(DialogUtils.OptionItem item, int position) {
                // item.value is the member id of the picked account. Cancelling the dialog sends
                // no request.
                bindPhonePresenter.bindingConfirm(wxOrTelInfo, item.value);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    @Override
    public void onBindFail(String msg) {
        awaitingWechatBind = false;
        showToast(TextUtils.isEmpty(msg) ? getString(R.string.bind_wechat_failed) : msg);
    }

    @Override
    public void onBindSuccess(BaseModel<UserEntity> result) {
        awaitingWechatBind = false;
        // Stores the returned user, reloads the App caches and posts the user on EventBus so
        // subscribers such as onLoginEvent refresh. A response without data still shows the
        // success toast.
        if (result != null && result.getData() != null) {
            PrefsUtils.putUserEntity(this, result.getData());
            App.reloadAllCaches();
            EventBus.getDefault().post(result.getData());
        }
        refreshLoginState();
        showToast(R.string.bind_wechat_success);
    }
    @Override
    public void onSendCodeStart() {

    }
    @Override
    public String getCaptcha() {
        return "";
    }

    @Override
    public String getOpenId() {
        // Reads the open id of the stored user; with no stored user it returns empty text.
        UserEntity userEntity = App.getUserEntity();
        return userEntity != null ? userEntity.getOpenId() : "";
    }

    @Override
    public String getPhone() {
        return "";
    }

    @Override
    public String getSmsCode() {
        return "";
    }

    @Override
    public String getCaptchaId() {
        return "";
    }

    @Override
    public String getUid() {
        UserEntity userEntity = App.getUserEntity();
        if (userEntity != null) {
            // Prefers uid and falls back to id when uid is empty. For example, an empty uid and an
            // id of "42" give "42".
            return TextUtils.isEmpty(userEntity.getUid()) ? userEntity.getId() : userEntity.getUid();
        }
        return "";
    }

    /**
     * Picks the nickname, else the account, else the given default, checking each for emptiness in
     * that order.
     */
    private String pickDisplayName(UserEntity user, String defaultValue) {
        String value = defaultValue;
        if (user != null) {
            if (!TextUtils.isEmpty(user.getNickname())) {
                value = user.getNickname();
            } else if (!TextUtils.isEmpty(user.getAccount())) {
                value = user.getAccount();
            }
        }
        // Every "null" substring is removed. A nickname stored as "null" becomes empty, and
        // "nullo" becomes "o".
        return value.replace("null", "");
    }

    private String vipStatusText(UserEntity user) {
        // A missing user or a non-VIP user is labelled as an ordinary user.
        if (user == null || !user.isVip()) {
            return "普通用户";
        }
        // An end time T yields "会员用户：T到期"; a null or "null" end time falls back to the plain
        // member label.
        String vipEndTime = user.getVipEndTime() == null ? "" : user.getVipEndTime().replace("null", "");
        return TextUtils.isEmpty(vipEndTime) ? "会员用户" : "会员用户：" + vipEndTime + "到期";
    }

    /**
     * 获取app版本名称
     */
    public String getVersionName() {
        PackageManager packageManager = this.getPackageManager();
        PackageInfo packInfo = null;
        String versionName = "";
        try {
            // Flag 0 requests no extra package details. If the lookup of the app's own package
            // fails, the error is logged and an empty name is returned.
            packInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.logInfo("SPK_ERROR", "Error msg:" + e.getMessage());
        }
        return versionName;
    }

    @Override
    public boolean allowsProjectionDisplay() {
        return true;
    }

    @Override
    public void onClick(View v) {
        // One listener serves every clickable view, and the branches compare view ids in turn.
        if (v.getId() == R.id.clear_cache_rl) {
            showClearCacheDialog();
        } else if (v.getId() == R.id.version_view) {
            // Without stored update info there is nothing to offer, so the tap ends with a toast.
            if (checkInfo == null || TextUtils.isEmpty(checkInfo.getApkFileUrl())) {
                showToast(R.string.check_update_failed);
                return;
            }
            // Choosing update in the dialog hands the info to downloadUpdate.
            DialogUtils.showUpdateDialog(SettingActivity.this, checkInfo, new DialogUtils.UpdateListener() {
                @Override
                public void onSelected(CheckInfo info) {
                    downloadUpdate(info);
                }
            });
        } else if (v.getId() == R.id.user_countent_tv) {
            // Opens the web page with a title; the agreement pages below pass only a URL.
            launchActivityWithBundle(WebActivity.class, new IntentBundleBuilder()
                    .putString("url", ApiClients.serverUrl("http://feedback.example/form"))
                    .putString("title", "反馈建议").getBundle());


        } else if (v.getId() == R.id.agreement_view) {
            launchActivityWithBundle(WebActivity.class, new IntentBundleBuilder()
                    .putString("url", ApiClients.serverUrl("http://api.vendor.example/appManage/app/article/u/protocolInfo?protocolId=6848c8d19ee14b21aae68ec2dcde574b"))
                    .getBundle());

        } else if (v.getId() == R.id.policy_view) {
            launchActivityWithBundle(WebActivity.class, new IntentBundleBuilder()
                    .putString("url", ApiClients.serverUrl("http://api.vendor.example/appManage/app/article/u/protocolInfo?protocolId=22b1960072d44f5c9ac1221726b79914"))
                    .getBundle());
        } else if (v.getId() == R.id.protocol_view) {

            // Opens the ConfirmDialog whose cancel path unlinks the account and then signs out.
            showUserAgreement();
        } else if (v.getId() == R.id.logout_view) {//退出登录
            showLogoutSheet();
        } else if (v.getId() == R.id.business_tv) {
            launchActivityWithBundle(WebActivity.class, new IntentBundleBuilder()
                    .putString("url", ApiClients.serverUrl("http://api.vendor.example/appManage/app/article/u/protocolInfo?protocolId=b659336e03034bd1accf263aa0f9a3ce"))
                    .getBundle());

        } else if (v.getId() == R.id.personal_info_tv) {
            launchActivityWithBundle(WebActivity.class, new IntentBundleBuilder()
                    .putString("url", ApiClients.serverUrl("http://api.vendor.example/appManage/app/article/u/protocolInfo?protocolId=2eed12946f4847f1b51e165450b84e0f"))
                    .getBundle());
        } else if (v.getId() == R.id.bind_phone_view) {
            // A non-empty account on the stored user counts as an already bound phone, so the bind
            // dialog is skipped.
            UserEntity userEntity = App.getUserEntity();
            if (userEntity != null && !TextUtils.isEmpty(userEntity.getAccount())) {
                showToast(R.string.already_bind_phone);
                return;
            }
            DialogUtils.showBindPhoneDialog(this, new DialogUtils.ConfirmListener() {
                @Override
                public void onConfirm() {
                    BindPhoneActivity.start(SettingActivity.this);
                }

                @Override
                public void onCancel() {
                }
            });
        } else if (v.getId() == R.id.bind_wechat_view) {
            UserEntity userEntity = App.getUserEntity();
            // A non-empty open id counts as an already bound WeChat account.
            if (userEntity != null && !TextUtils.isEmpty(userEntity.getOpenId())) {
                showToast(R.string.already_bind_wechat);
                return;
            }
            DialogUtils.showBindWechatDialog(this, new DialogUtils.ConfirmListener() {
                @Override
                public void onConfirm() {
                    startWechatBind();
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }

    private void startWechatBind() {
        // The API object is created and registered on each attempt. The installed-client check
        // comes before the wait flag is set, so a missing client never leaves the activity
        // waiting.
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        iwxapi.registerApp("YOUR_WECHAT_APP_ID");
        if (!iwxapi.isWXAppInstalled()) {
            showToast(R.string.wechat_wx_no_installed);
            return;
        }
        awaitingWechatBind = true;
        SendAuth.Req req = new SendAuth.Req();
        // Requests the user-info scope; the state string is sent along with the request.
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_bind";
        iwxapi.sendReq(req);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the bind presenter so its callbacks no longer reach this activity, then nulls
        // the field.
        if (bindPhonePresenter != null) {
            bindPhonePresenter.detachView();
            bindPhonePresenter = null;
        }
    }

    @Subscribe
    public void onWXEvent(WXEvent event) {
        // Events that arrive while no bind is pending are dropped.
        if (!awaitingWechatBind) {
            return;
        }
        // If another handler already used this event object for a bind, the pending wait ends
        // without a second bind request.
        if (event.isBindConsumed()) {
            awaitingWechatBind = false;
            return;
        }
        // For status 3, the event is marked consumed and getMsg is sent to bindWechat. Status 2
        // ends the wait with an authorize-failed toast. Any other status keeps the wait open.
        if (event.getStatus() == 3) {
            event.setBindConsumed(true);
            bindPhonePresenter.bindWechat(event.getMsg());
        } else if (event.getStatus() == 2) {
            awaitingWechatBind = false;
            showToast(R.string.wechat_authorize_failed);
        }
    }

    public final void loadCacheSize() {
        // computeCacheSize runs on the IO scheduler and the text is set on the main thread. The
        // stream passes through the base class's bindToLifecycle.
        Observable.create(this::computeCacheSize)
                .subscribeOn(Schedulers.io())
                .compose(this.bindToLifecycle())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<Object>() {
                    @Override
                    public void onComplete() {
                    }

                    @Override
                    protected void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                        // A failed size read shows zero instead of leaving the old text.
                        cacheSizeView.setText("0B");
                    }

                    @Override
                    public void onNext(@io.reactivex.annotations.NonNull Object o) {
                        cacheSizeView.setText(o.toString());
                    }
                });

    }

    public final void computeCacheSize(@io.reactivex.annotations.NonNull ObservableEmitter observableEmitter) throws Exception {
        // Emits a single value and never calls onComplete, so only onNext updates the view.
        observableEmitter.onNext(CacheUtils.getCacheSizeText(activity));
    }

    public final void clearCache() {
        // Uses the same threading as loadCacheSize. onStart shows the loading indicator before the
        // work begins, and onNext or onError hides it.
        Observable.create(this::clearCacheWork)
                .subscribeOn(Schedulers.io())
                .compose(this.bindToLifecycle())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<Object>() {
                    @Override
                    public void onComplete() {
                    }

                    @Override
                    protected void onStart() {
                        super.onStart();
                        showLoading(R.string.loading);
                    }

                    @Override
                    public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                        hide(-1, "");
                        showToast(R.string.clear_cache_error);
                    }

                    @Override
                    public void onNext(@io.reactivex.annotations.NonNull Object o) {
                        // After a successful clear, the size is shown as zero without being
                        // recomputed.
                        if (cacheSizeView != null) {
                            cacheSizeView.setText("0B");
                        }
                        hide(-1, "");
                        showToast(R.string.clear_cache_success);
                    }
                });

    }

    public final void clearCacheWork(ObservableEmitter observableEmitter) throws Exception {
        CacheUtils.clearAllCaches(activity.getApplicationContext());
        // Emits only after clearing returns, which triggers the success path. An exception thrown
        // inside the create lambda reaches onError instead.
        observableEmitter.onNext("");
    }

    public final void showClearCacheDialog() {
        ShowAnimator showAnimator = new ShowAnimator();
        DismissAnimator dismissAnimator = new DismissAnimator();
        final MaterialDialog dialog = new MaterialDialog(activity);
        dialog.content("你确定要清除缓存？")
                .btnText("取消", "确定")
                .showAnim(showAnimator)
                .dismissAnim(dismissAnimator)
                .show();
        // The first button only dismisses; the second dismisses and starts clearCache through
        // onClearConfirmed.
        dialog.setOnBtnClickL(dialog::dismiss,
                () -> onClearConfirmed(dialog));
    }

    public final void showLogoutSheet() {
        final String[] stringItems = {"确定退出"};
        // The sheet has a single item, so any item click means confirm; the sheet's own cancel
        // text backs out.
        final ActionSheetDialog dialog = new ActionSheetDialog(activity, stringItems, null);
        dialog.title("是否确定退出登录？")
                .titleTextColor(ContextCompat.getColor(this, R.color.color888))
                .titleTextSize_SP(14f)
                .itemTextSize(16f)
                .itemTextColor(ContextCompat.getColor(this, R.color.color333))
                .cancelText(ContextCompat.getColor(this, R.color.color999))
                .layoutAnimation(null)
                .show();
        // Any item click routes to logoutConfirmed together with the sheet.
        dialog.setOnOperItemClickL((parent, view, position, id) -> logoutConfirmed(dialog, parent, view, position, id));
    }

    public final void logoutConfirmed(ActionSheetDialog dialog, AdapterView<?> parent, View view, int position, long id) {
        // Asks the server to log out. The presenter reports back through onLogoutSuccess or
        // onLogoutFailed, and both sign out locally. The sheet closes either way.
        if (getPresenter() != null) {
            getPresenter().logout();
        }

        dialog.dismiss();
    }

    public final void onClearConfirmed(MaterialDialog dialog) {
        // Closes the dialog, then starts the background clear.
        dialog.dismiss();
        clearCache();
    }

    public final void logoutUser() {
        try {
            // Runs in order: clear the stored user, reload the App caches, sign off the analytics
            // profile, post an empty UserEntity so EventBus subscribers such as onLoginEvent
            // update, then leave the screen. A NullPointerException in any step skips the
            // remaining steps and is only logged.
            PrefsUtils.clearUserEntity(activity);
            App.reloadAllCaches();
            MobclickAgent.onProfileSignOff();
            EventBus.getDefault().post(new UserEntity());
            onBackPressed();
        } catch (NullPointerException e) {
            Log.e("SPK_njchoose", "variable not attached");
        }
    }

    @Subscribe
    public void onLoginEvent(UserEntity event) {
        // Receives the UserEntity posted by onBindSuccess and logoutUser. It reapplies the
        // login-based visibility from isLogin rather than from the event's contents.
        logoutView.setVisibility(isLogin() ? View.VISIBLE : View.GONE);
        protocolView.setVisibility(isLogin() ? View.VISIBLE : View.GONE);
        refreshLoginState();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-checks the login state each time the screen returns to the front, for example after
        // BindPhoneActivity.
        refreshLoginState();
    }

    public final void refreshLoginState() {
    }

    public void x(String msg) {
    }

    /**
     * 下载更新
     *
     * @param checkInfo 更新信息
     */
    public final void downloadUpdate(CheckInfo checkInfo) {
        // Starts the APK download from the URL in the stored checkInfo field and tells the user
        // the download has begun.
        ApkUpdateUtils.startApkDownload(this, this.checkInfo.getApkFileUrl());
        showToast(R.string.update_downloading);
    }

    @Override
    public SettingPresenter createPresenter() {
        // Creates the settings presenter with this activity as its view.
        return new SettingPresenter(this);
    }

    public final void showUserAgreement() {
        ConfirmDialog confirmDialog = new ConfirmDialog(this, R.style.MyTheme_Dialog_Alert,
                new ConfirmDialog.ConfirmListener() {
            @Override
            public void onCancel() {
                // Cancelling asks the presenter to cancel the link; onCancelLinkSuccess then signs
                // out, and onCancelLinkFailed shows the message.
                if(getPresenter() !=null){
                    getPresenter().onCancelLink();
                }
            }


            @Override
            public void onShow() {
                // The show action opens the agreement page with an empty title.
                launchActivityWithBundle(WebActivity.class, new IntentBundleBuilder()
                        .putString("url", ApiClients.serverUrl("http://api.vendor.example/appManage/app/article/u/protocolInfo?protocolId=b29e17f535b04441a756724c316e4224"))
                        .putString("title", "").getBundle());
            }
        });
        confirmDialog.show();
    }
}
