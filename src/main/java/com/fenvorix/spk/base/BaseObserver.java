/*
 * RxJava observer base for network calls that keeps its view weakly and delivers results only
 * while the view exists and isFinish() is false. A business status of -101 in onNext and an HTTP
 * 401 in onError both go to handleUnauthorized, which opens phone login and clears the stored
 * user; other errors become user-facing messages for showError. onFinished runs after completion
 * or a non-401 error, then the view reference is dropped, so later callbacks do nothing.
 */
package com.fenvorix.spk.base;

import android.content.Intent;
import android.util.Log;

import com.google.gson.JsonSyntaxException;
import com.umeng.analytics.MobclickAgent;
import com.fenvorix.spk.App;
import com.fenvorix.spk.login_mobile.LoginByPhoneActivity;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.UserEntity;
import com.fenvorix.spk.utils.LogUtils;
import com.fenvorix.spk.utils.PrefsUtils;
import com.fenvorix.spk.utils.WeChatBindHelper;
import com.fenvorix.spk.utils.about_net.NetworkMonitor;

import org.greenrobot.eventbus.EventBus;

import toast.ToastUtils;

import retrofit2.HttpException;

import io.reactivex.observers.DefaultObserver;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public abstract class BaseObserver<M> extends DefaultObserver<M> {

    public BaseObserver(BaseView view) {
        // Weak, so a pending request does not keep a closed screen alive.
        this.viewRef = new WeakReference<>(view);
    }

    public WeakReference<BaseView> viewRef;

    public abstract void showError(String msg);

    public abstract void onFinished();

    public abstract void onSuccess(M result);

    @Override
    public void onStart() {
        // When offline at subscription, reports an empty error, cancels the upstream and drops the
        // view so nothing more is delivered; onFinished is not called on this path.
        if (!NetworkMonitor.isConnected()) {
            if (viewRef != null && viewRef.get() != null && !viewRef.get().isFinish()) {
                showError("");
                cancel();
                viewRef.clear();
                viewRef = null;
            } else {
                Log.e("onStart", "");
            }
        }
    }

    @Override
    public void onNext(M result) {
        // Results for a missing or finishing view are dropped without any callback.
        if (viewRef != null && viewRef.get() != null) {
            if (!viewRef.get().isFinish()) {
                // ★ 后端 statusCode=-101 表示登录已失效
                if (isSessionExpired(result)) {
                    handleUnauthorized(extractMessage(result));
                    return; // 不再走正常成功回调
                }
                onSuccess(result);
            }

        }
    }

    @Override
    public void onError(Throwable t) {
        // 打印错误/异常日志
        LogUtils.logError("SPK_ERROR", "Error msg:" + t.getMessage(), t);
        // Stays 0 for non-HTTP errors, so the 401 branch below matches only a real HTTP 401.
        int responseCode = 0;
        String message = "";

        // UnknownHostException, SocketTimeoutException and ConnectException are all IOExceptions,
        // so they are tested before the generic IOException branch. HTTP example: 503 maps to the
        // busy message, 401 to the login message, 404 to the failed message; other codes keep the
        // HttpException text.
        if (t instanceof HttpException) {
            HttpException apiException = (HttpException) t;
            responseCode = apiException.code();
            message = apiException.getMessage();
            Log.e("onError-code", "" + responseCode);
            if (responseCode>= 500 && responseCode< 600 ) {
                message = "服务器繁忙，请稍后重试";
            } else if (responseCode == 401) {
                message = "登录已失效，请重新登录";
            } else if (responseCode >= 400 && responseCode < 500 ) {
                message = "请求失败，请稍后重试";
            }
        }else if (t instanceof UnknownHostException) { // DNS 解析失败 / 域名不存在
            message = "无法连接到服务器，请检查网络设置";
        } else if (t instanceof SocketTimeoutException) { // 连接或读取超时
            message = "连接超时，请稍后重试";
        } else if (t instanceof ConnectException) { // 连接被拒绝
            message = "连接服务器失败！";
        } else if (t instanceof IllegalStateException
                || t instanceof JsonSyntaxException) { // JSON 解析错误、内部状态异常等
            message = "数据解析出错，请稍后重试";
        } else if (t instanceof IOException) { // 其他网络层错误
            message = "网络异常，请稍后重试";
        }

        // Being offline overrides any message chosen above.
        if (!NetworkMonitor.isConnected()) {
            message = "无法连接到网络，请检查网络连接！";
        }
        if (viewRef != null && viewRef.get() != null && !viewRef.get().isFinish()) {
            // The 401 path returns right after handleUnauthorized, so onFinished is skipped and
            // the view reference is kept.
            if (responseCode == 401) { // 401 Unauthorized -> token 失效或未登录
                handleUnauthorized(message);
                return;
            } else {
                showError(message);
            }

            onFinished();
            viewRef.clear();
            viewRef = null;
        } else {
            Log.e("onError", "");
        }
    }

    @Override
    public void onComplete() {
        // Finishes and drops the view only while it is still alive; otherwise only logs.
        if (viewRef != null && viewRef.get() != null && !viewRef.get().isFinish()) {
            onFinished();
            viewRef.clear();
            viewRef = null;
        } else {
            Log.e("onComplete", "");
        }
    }

    // ==================== 登录失效统一处理 ====================

    /**
     * 判断业务返回体是否是登录失效（statusCode == -101）
     */
    public final boolean isSessionExpired(M result) {
        // Only BaseModel results can signal expiry; any other result type always reaches
        // onSuccess.
        return result instanceof BaseModel
                && ((BaseModel) result).getStatusCode() == -101;
    }

    /**
     * 从返回体中提取错误消息
     */
    public final String extractMessage(M result) {
        // Returns an empty string for results that are not BaseModel.
        if (result instanceof BaseModel) {
            return ((BaseModel) result).getMessage();
        }
        return "";
    }

    /**
     * 统一的登录失效处理：跳登录 + 清本地数据
     * 在 onError（HTTP 401）和 onNext（statusCode -101）两条路径下调用
     */
    public final void handleUnauthorized(String msg) {
        // Needs a live view with a context to start the login screen.
        if (viewRef == null || viewRef.get() == null) {
            return;
        }
        BaseView view = viewRef.get();

        if (view.getMContext() == null) {
            return;
        }
        // 微信绑定进行中时不处理
        if (WeChatBindHelper.isBindInProgress()) {
            return;
        }
        // The login screen is started before local user data is cleared; any exception in these
        // steps is logged and swallowed so the observer callback does not crash.
        try {
            Intent intent = new Intent(view.getMContext(), LoginByPhoneActivity.class);
            view.getMContext().startActivity(intent);
            ToastUtils.show(msg);

            PrefsUtils.clearUserEntity(view.getMContext());
            // Reloads the app caches after the stored user entity is cleared, so they pick up the
            // signed-out state.
            App.reloadAllCaches();

            MobclickAgent.onProfileSignOff();                // ★ 解绑 uid

            // Posts a new, empty UserEntity to EventBus subscribers after the local data is
            // cleared.
            EventBus.getDefault().post(new UserEntity());
        } catch (Exception e) {
            LogUtils.logError("SPK_ERROR", "handleUnauthorized", e);
        }
    }

}
