package com.fenvorix.spk.utils;

import android.app.Activity;

import com.fenvorix.spk.App;
import com.fenvorix.spk.base.ApiClients;
import com.fenvorix.spk.event.WXEvent;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.UserEntity;
import com.fenvorix.spk.model.WxOrTelUserInfo;
import com.fenvorix.spk.mvp.bindphone.BindPhoneStores;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import toast.ToastUtils;

/**
 * 微信绑定流程状态：绑定进行中时，登录失效不跳转登录页（BaseObserver）。
 */
public class WeChatBindHelper {

    /** True from the WeChat auth request of a bind until the bind answer arrives. */
    public static volatile boolean bindInProgress;

    public static boolean isBindInProgress() {
        return bindInProgress;
    }

    // ---- a bind whose screen is gone: app.fragment.MineFragment finishes it ----

    public final Activity activity;
    public boolean finishOnExit = true;
    /** True while this helper's own bind request is out. */
    public boolean binding;

    public WeChatBindHelper(Activity activity) {
        this.activity = activity;
    }

    public void setFinishOnExit(boolean finishOnExit) {
        this.finishOnExit = finishOnExit;
    }

    /** Drops a repeat delivery of the auth answer while this helper's bind is out; true when consumed. */
    public boolean handleAuthResponse(WXEvent event) {
        return binding && event != null && event.isBindConsumed();
    }

    /**
     * A WeChat auth answer that no screen consumed while a bind is in progress: binds the code to the logged-in user
     * and stores the bound user.
     */
    public void resumePendingBind(WXEvent event) {
        if (!bindInProgress || event == null || event.isBindConsumed()) {
            return;
        }
        event.setBindConsumed(true);
        if (event.getStatus() != WXEvent.STATUS_OK) {
            bindInProgress = false;
            return;
        }
        binding = true;
        ApiClients.getAppManageService().create(BindPhoneStores.class)
                .bindWx(App.getUserEntity().getId(), event.getMsg())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onBound, e -> onBindFailed(""));
    }

    public void onBound(BaseModel<WxOrTelUserInfo> result) {
        if (result == null || !result.isSuccess() || result.getStatusCode() != 1 || result.getData() == null) {
            onBindFailed(result == null ? "" : result.getMessage());
            return;
        }
        binding = false;
        bindInProgress = false;
        PrefsUtils.putUserEntity(activity, result.getData());
        App.reloadAllCaches();
        EventBus.getDefault().post(new UserEntity());
        if (finishOnExit) {
            activity.finish();
        }
    }

    public void onBindFailed(String message) {
        binding = false;
        bindInProgress = false;
        ToastUtils.show(message == null || message.isEmpty() ? "绑定失败" : message);
    }
}
