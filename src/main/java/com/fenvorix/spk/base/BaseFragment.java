/*
 * Base Android fragment that inflates its layout once and reuses that view when the fragment's
 * view is recreated. It also gives subclasses helpers for login, VIP, the loading HUD and toasts.
 * onCreateView stores the host activity, registers the fragment with the default EventBus and
 * creates the SVProgressHUD. It calls the onBeforeViewCreated and onViewInflated hooks around
 * inflation. onViewCreated then calls loadData, which an AppEvent posted on the bus also triggers.
 * onDestroy undoes all of this and clears the stored references.
 */
package com.fenvorix.spk.base;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.trello.rxlifecycle2.components.support.RxFragment;
import com.fenvorix.spk.App;
import com.fenvorix.spk.R;
import com.fenvorix.spk.event.AppEvent;
import com.fenvorix.spk.login_mobile.LoginByPhoneActivity;
import com.fenvorix.spk.ui.aty.VipActivity;

import androidx.core.app.NotificationManagerCompat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import toast.ToastUtils;

public abstract class BaseFragment extends RxFragment {

    public BaseActivity activity;

    public View rootView;

    public abstract int getLayoutId();
    public void onBeforeViewCreated() {

    }
    public void onViewInflated() {

    }

    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    public boolean isVip() {
        return App.getUserEntity() != null && App.getUserEntity().isVip();
    }

    /**
     * Stores the activity if onCreateView has not done so yet; the cast fails if the host is not a
     * BaseActivity.
     */
    public Context getMContext(){
        if(activity == null){
            activity = (BaseActivity) getActivity();
        }
        return activity;
    }

    public String uid;
    /**
     * The first non-empty id is kept in uid and returned from then on; with no user entity, uid
     * stays as it was, which is null until isLogin or a user sets it.
     */
    public String getUid(){
        if(TextUtils.isEmpty(uid)){
            if(App.getUserEntity()!=null){
                uid = App.getUserEntity().getId();
                if(TextUtils.isEmpty(uid)){
                    uid = "";
                }
            }
        }
        return uid;
    }

    public void gotoLogin(){
        if(getActivity()!=null){
            LoginByPhoneActivity.start(getActivity());
        }
    }

    public void gotoVip(){
        // Relies on the fragment being attached, since getBaseActivity returns null otherwise.
        getBaseActivity().launchActivity(VipActivity.class);
    }

    public void hide(int status, String tag) {
        if(progressHud != null && progressHud.isShowing()){
            progressHud.dismiss(status,tag);
        }
    }

    public boolean isFinish() {
        // True when no activity has been stored yet, or after onDestroy cleared it, and also when
        // the activity or its fragment manager is going away.
        return activity == null || activity.isFinishing() || activity.isDestroyed() || activity.getFragmentManager().isDestroyed();
    }

    public boolean isLogin() {
        // Also refreshes uid, to the current id or to "" when no one is logged in.
        if(App.getUserEntity()!=null){
            uid = App.getUserEntity().getId();
            if(!TextUtils.isEmpty(uid)){
                return true;
            }
        }
        uid = "";
        return false;
    }

    public void loadData(){

    }

    /**
     * Called through EventBus for each AppEvent while registered; with no thread mode set it runs
     * on the posting thread.
     */
    @Subscribe
    public void onAppEvent(AppEvent event) {
        loadData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (BaseActivity) getActivity();

        // A view kept from an earlier call is detached from its old parent before being returned,
        // because a view can have only one parent; the hooks, registration and HUD creation are
        // then skipped.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup)rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            return rootView;
        }

        onBeforeViewCreated();

        // Guarded by isRegistered(this) so register(this) runs at most once per instance; onDestroy
        // undoes it with unregister(this) under the same check.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }

        // Created before inflation so onViewInflated can already show loading; showLoading
        // dereferences it without a check, so it must not run before this line.
        progressHud = new SVProgressHUD(activity);

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getLayoutId(), container, false);

        onViewInflated();

        return rootView;
    }

    @Override
    public void onDestroy() {

        if(toast != null){
            toast.cancel();
            toast = null;
        }

        if(progressHud != null && progressHud.isShowing()){
            progressHud.dismiss(-1, "");
        }

        // Unregistering before super.onDestroy stops AppEvents from reaching loadData once
        // teardown has begun.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();

        // After this, isFinish returns true and a later onCreateView would inflate a new view.
        activity = null;
        rootView = null;

        toast = null;

        progressHud = null;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs on every view creation, including when a kept rootView is returned, so data reloads
        // each time the view comes back.
        loadData();
    }

    public void showLoading(int msgId) {
        showLoading(getResources().getString(msgId));
    }

    public void showLoading(String msg) {
        // A null or empty message falls back to the R.string.loading_text string.
        progressHud.showWithStatus(TextUtils.isEmpty(msg)?getString(R.string.loading_text):msg, SVProgressHUD.SVProgressHUDMaskType.Black);
    }

    public void showToast(String msg) {
        // When the check in shouldUseCustomToast is false, ToastUtils shows the message; otherwise the
        // custom TextView toast is used.
        if(!shouldUseCustomToast(getContext())){
            ToastUtils.show(msg);
        }else{
            showCustomToast(msg);
        }

    }

    public void showToast(int msgId) {
        showToast(getResources().getString(msgId));
    }

    public void showWarning(String msg) {
        if(null != progressHud){
            // Guarded, unlike showLoading, so it does nothing before onCreateView or after
            // onDestroy; an empty message shows "警告".
            progressHud.showInfoWithStatus(TextUtils.isEmpty(msg)?"警告":msg,SVProgressHUD.SVProgressHUDMaskType.Black);
        }
    }

    public SVProgressHUD progressHud;

    public Toast toast;

    private boolean shouldUseCustomToast(Context context){
        // True when the app's notifications are enabled, which sends showToast to the custom view.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    private void showCustomToast(String msg) {
        // Only one custom toast is kept: the previous one is cancelled here, and onDestroy cancels
        // the last.
        if(null != toast){
            toast.cancel();
            toast = null;
        }

        TextView textView = new TextView(getContext());
        textView.setLayoutParams(
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setBackgroundResource(R.drawable.common_dialog_corners_30_bg_tran);
        textView.setTextColor(Color.WHITE);
        // The padding and the 250 offset from the bottom are in pixels, so their on-screen size
        // varies with screen density.
        textView.setPadding(30, 20, 30, 20);
        textView.setText(msg);
        toast = new Toast(getContext());
        toast.setView(textView);
        toast.setGravity(Gravity.BOTTOM, 0, 250);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }
}
