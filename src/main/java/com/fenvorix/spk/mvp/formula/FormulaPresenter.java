/*
 * Loads child formula categories for any parent id through FormulaStores and reports them to a
 * FormulaListView2, unlike FormulaListPresenter, which is fixed to the root id "0".
 */
package com.fenvorix.spk.mvp.formula;

import com.fenvorix.spk.base.BaseObserver;
import com.fenvorix.spk.base.BasePresenter;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.FormulaNjBean;

import java.util.List;

import formula.FormulaListView2;

public class FormulaPresenter extends BasePresenter<FormulaListView2, FormulaStores> {

    public FormulaPresenter(FormulaListView2 mvpView) {
        attachView(mvpView);
    }


    /**
     * Follows the same flow as FormulaGnPresenter but reports to onCategoryTreeLoaded on
     * FormulaListView2.
     */
    public void getCategoryTree(String pId) {
        addSubscription(getAppStores().categoryTree(pId), new BaseObserver<BaseModel<List<FormulaNjBean>>>(getMvpView()) {
            @Override
            public void showError(String errorMsg) {
                if (getMvpView() == null) return;
                // Failures and empty results reach the view through onError, guarded so that
                // nothing is delivered after getMvpView() returns null.
                getMvpView().onError(errorMsg);
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(BaseModel<List<FormulaNjBean>> data) {
                if (getMvpView() == null) return;
                if(data!=null&&data.isSuccess()&&data.getStatusCode()==1){
                    // size()<=0 is the same test as isEmpty() for a list; the null check comes
                    // first so size() is never called on null.
                    if(data.getData()==null||data.getData().size()<=0)
                        showError("com.fenvorix.spk.DATA_EMPTY");
                    else
                        getMvpView().onCategoryTreeLoaded(data);
                }else {
                    showError(data.getMessage());
                }

            }
        });
    }


}
