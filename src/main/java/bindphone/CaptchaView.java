package bindphone;

import com.fenvorix.spk.base.BaseView;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.CaptchaModel;
import com.fenvorix.spk.model.UserEntity;
import com.fenvorix.spk.model.WxOrTelUserInfo;

/**
 * View of BindPhonePresenter: image captcha, SMS code, bind a phone or WeChat, choose the account to keep.
 * Screens that only bind WeChat (settings, profile) override what they use.
 */
public interface CaptchaView extends BaseView {

    default void onCaptchaSuccess(BaseModel<CaptchaModel> captcha) {
    }

    default void onCaptchaFail(String msg) {
    }

    default void onSendCodeStart() {
    }

    default void onSendCodeSuccess(BaseModel<String> result) {
    }

    default void onSendCodeFail(String error) {
    }

    /** The phone and the WeChat belong to two accounts: the user picks the one to keep. */
    default void showAccountChoice(WxOrTelUserInfo info) {
    }

    default void onBindSuccess(BaseModel<UserEntity> result) {
    }

    default void onBindFail(String error) {
    }

    default String getPhone() {
        return "";
    }

    default String getSmsCode() {
        return "";
    }

    default String getOpenId() {
        return "";
    }

    default String getCaptchaId() {
        return "";
    }

    default String getCaptcha() {
        return "";
    }
}
