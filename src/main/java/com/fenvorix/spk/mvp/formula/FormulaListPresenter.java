/*
 * Loads the top-level formula categories through FormulaListStores and reports them to a
 * FormulaListView2, using onCategoryTreeLoaded for a non-empty list and onError for everything
 * else.
 */
package com.fenvorix.spk.mvp.formula;

import com.fenvorix.spk.base.BaseObserver;
import com.fenvorix.spk.base.BasePresenter;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.FormulaNjBean;

import java.util.List;

import formula.FormulaListView2;

public class FormulaListPresenter extends BasePresenter<FormulaListView2, FormulaListStores> {

    public FormulaListPresenter(FormulaListView2 mvpView) {
        attachView(mvpView);
    }


    /**
     * Always requests the children of parent id "0"; a null or empty list goes to showError as
     * DATA_EMPTY rather than to onCategoryTreeLoaded.
     */
    public void getCategoryTree() {
        addSubscription(getAppStores().categoryTree("0"), new BaseObserver<BaseModel<List<FormulaNjBean>>>(getMvpView()) {
            @Override
            public void showError(String errorMsg) {
                // Errors go to the view's onError, not showError; both DATA_EMPTY and server
                // messages pass through here, and nothing is sent once getMvpView() returns null.
                if (getMvpView() == null) return;
                getMvpView().onError(errorMsg);
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(BaseModel<List<FormulaNjBean>> data) {
                if (getMvpView() == null) return;
                // Success needs a non-null reply, isSuccess() and statusCode 1; any other reply
                // forwards its message.
                if(data!=null&&data.isSuccess()&&data.getStatusCode()==1){
                    if(data.getData()==null||data.getData().isEmpty())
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
