/*
 * Loads one formula's details by id through FormulaDetailsStores and passes the whole untyped
 * BaseModel to the FormulaDetailsView when the reply is good and carries data.
 */
package com.fenvorix.spk.mvp.formula;

import com.fenvorix.spk.base.BaseObserver;
import com.fenvorix.spk.base.BasePresenter;
import com.fenvorix.spk.model.BaseModel;

import formulaview.FormulaDetailsView;

public class FormulaDetailsPresenter extends BasePresenter<FormulaDetailsView, FormulaDetailsStores> {

    public FormulaDetailsPresenter(FormulaDetailsView mvpView) {
        attachView(mvpView);
    }

    public void getFormulaInfo(String tId) {
        // The observer's own showError checks that a view is still present before forwarding, and
        // onSuccess reuses it for both empty data and server failures.
        addSubscription(getAppStores().formulaInfo(tId), new BaseObserver<BaseModel>(getMvpView()) {
            @Override
            public void showError(String errorMsg) {
                if (getMvpView() == null) return;
                getMvpView().showError(errorMsg);
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(BaseModel  data) {
                if (getMvpView() == null) return;
                if(data!=null&&data.isSuccess()&&data.getStatusCode()==1){
                    // Only a null payload counts as empty here; unlike the list presenters there
                    // is no size check.
                    if(data.getData()==null)
                        showError("com.fenvorix.spk.DATA_EMPTY");
                    else
                        getMvpView().showFormulaDetails(data);
                }else {
                    showError(data.getMessage());
                }
            }
        });
    }
}
