/*
 * Three requests each get a success and a failure callback. The version check returns CheckInfo,
 * logout and cancel-link return a BaseModel of String, and every failure passes a message.
 */
package setting;

import com.fenvorix.spk.base.BaseView;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.CheckInfo;

/**
 * View of SettingPresenter: version check, log out, revoke consent.
 */
public interface SettingView extends BaseView {

    void onVersionChecked(BaseModel<CheckInfo> result);

    void onVersionCheckFailed(String msg);

    void onLogoutSuccess(BaseModel<String> result);

    void onLogoutFailed(String msg);

    void onCancelLinkSuccess(BaseModel<String> result);

    void onCancelLinkFailed(String msg);
}
