/*
 * Refreshes the logged-in user for UserView. It reads the uid from the view, calls
 * MineStores.userInfo, hands a successful non-null user to showUser and sends anything else to
 * showError4.
 */
package com.fenvorix.spk.mvp.mine;

import com.fenvorix.spk.base.BaseObserver;
import com.fenvorix.spk.base.BasePresenter;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.UserEntity;

import user.view.UserView;

public class MinePresenter extends BasePresenter<UserView, MineStores> {

    public MinePresenter(UserView view) {
        attachView(view);
    }

    /**
     * The logged-in user as the server holds it now (VIP state included).
     */
    public void getUserInfo() {
        // The uid is read at call time, so the view must be attached when this runs.
        addSubscription(getAppStores().userInfo(getMvpView().getUid()), new BaseObserver<BaseModel<UserEntity>>(getMvpView()) {
            @Override
            public void showError(String msg) {
                if (getMvpView() != null) {
                    getMvpView().showError4(msg);
                }
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(BaseModel<UserEntity> result) {
                // A rejection or missing user goes through showError with the server's message,
                // and reaches showError4 only while the view is attached.
                if (result.isSuccess() && result.getStatusCode() == 1 && result.getData() != null) {
                    getMvpView().showUser(result);
                } else {
                    showError(result.getMessage());
                }
            }
        });
    }
}
