/*
 * Declares the login screen's callbacks for login, captcha, SMS, registration, onWxBindInfo, setup
 * and logout results. Each has a no-op default, so an implementation overrides only the methods it
 * uses.
 */
package login;

import com.fenvorix.spk.base.BaseView;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.CaptchaModel;
import com.fenvorix.spk.model.UserEntity;
import com.fenvorix.spk.model.WxOrTelUserInfo;

public interface LoginView extends BaseView {
    default void showToast2(String message) {
        
    }
    default void showError2(String message) {
        
    }

    /**
     * The input getters default to "" rather than null, so a view that doesn't override them
     * supplies empty account, password, captcha and invite code values.
     */
    default String getAccount() {
        return "";
    }

    default String getPassword() {
        return "";
    }

    default String getCaptcha() {
        return "";
    }

    default String getInviteCode() {
        return "";
    }

    default void onLoginSuccess(BaseModel<UserEntity> data) {

    }
    default void onNetworkError(String data) {

    }
    default void onCaptchaResult(BaseModel<CaptchaModel> data) {

    }
    default void onRegisterSuccess(BaseModel<UserEntity> data) {

    }

    default void onSmsSent(BaseModel<String> data) {

    }

    default void onVerifyFail(String message) {

    }
    default void onSmsResult(BaseModel<String> data) {

    }
    default void onLogout() {

    }default void onWxBindInfo(WxOrTelUserInfo data) {

    }default void onSetupInfo(String data) {

    }

}
