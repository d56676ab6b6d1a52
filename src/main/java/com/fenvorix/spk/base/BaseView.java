/*
 * Default contract for view-layer objects. Most methods are empty no-ops, toasts go through
 * ToastUtils, and login state is read from App.getUserEntity().
 */
package com.fenvorix.spk.base;

import android.content.Context;
import android.text.TextUtils;

import com.fenvorix.spk.App;

import toast.ToastUtils;

/**
 * View 层接口
 */

public  interface BaseView {

    default void showDefault() {

    }

    default void showError(String msg) {

    }

    default  void showLoading(int msgId){

    }

    default  void showLoading(String msg){

    }

    default void showProgress(int progress) {

    }

    default void showSuccess(String msg) {

    }

    default void showToast(String msg){
        ToastUtils.show(msg);
    }

    default void showToast(int msgId){
        ToastUtils.show(msgId);
    }

    default void showWarning(String msg){

    }

    default Context getMContext(){
        return null;
    }

    /**
     * Returns "" rather than null when there is no user or no id, unlike BaseFragment.getUid,
     * which can return null.
     */
    default String getUid(){
        if(App.getUserEntity()!=null && App.getUserEntity().getId()!=null ){
            return App.getUserEntity().getId();
        }
        return "";
    }

    default void gotoLogin(){

    }

    default void gotoVip(){

    }

    default void hide(int status, String tag) {

    }

    default boolean isFinish() {
        return false;
    }

    /**
     * True only when a user entity exists and its id is non-empty; nothing is cached, so each call
     * reads the current user.
     */
    default boolean isLogin(){
        if(App.getUserEntity()!=null){
            if(!TextUtils.isEmpty(App.getUserEntity().getId())){
                return true;
            }
        }
        return false;
    }

}
