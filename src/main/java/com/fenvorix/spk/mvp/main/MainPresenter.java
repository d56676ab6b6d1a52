/*
 * Checks for an app update by sending this build's version code to MainStores.checkVersion and
 * passing a successful answer with data to MainView. Failures and rejected answers produce no
 * callback.
 */
package com.fenvorix.spk.mvp.main;

import com.fenvorix.spk.App;
import com.fenvorix.spk.base.BaseObserver;
import com.fenvorix.spk.base.BasePresenter;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.CheckInfo;

import main.MainView;

public class MainPresenter extends BasePresenter<MainView, MainStores> {

    public MainPresenter(MainView view) {
        attachView(view);
    }

    /**
     * Asks the server for a newer version than this build; a found one goes to onVersionChecked.
     */
    public void onUpdateVersion() {
        // The version code comes from the App singleton, so App.instance must be set before this
        // runs.
        addSubscription(getAppStores().checkVersion(App.instance.getVersionCode()),
                new BaseObserver<BaseModel<CheckInfo>>(getMvpView()) {
                    // Empty, so a failed check shows nothing to the user.
                    @Override
                    public void showError(String msg) {
                    }

                    @Override
                    public void onFinished() {
                    }

                    @Override
                    public void onSuccess(BaseModel<CheckInfo> result) {
                        // A rejected answer or missing CheckInfo is dropped, so onVersionChecked
                        // only sees non-null data.
                        if (result.isSuccess() && result.getStatusCode() == 1 && result.getData() != null) {
                            getMvpView().onVersionChecked(result);
                        }
                    }
                });
    }
}
