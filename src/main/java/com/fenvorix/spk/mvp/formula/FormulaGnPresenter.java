/*
 * Loads the child categories under a given parent id through FormulaGnStores and shows them in a
 * FormulaGnView, routing empty results and failed replies to the view's showError.
 */
package com.fenvorix.spk.mvp.formula;

import com.fenvorix.spk.base.BaseObserver;
import com.fenvorix.spk.base.BasePresenter;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.FormulaNjBean;

import java.util.List;

import formula.FormulaGnView;

public class FormulaGnPresenter extends BasePresenter<FormulaGnView, FormulaGnStores> {

    public FormulaGnPresenter(FormulaGnView mvpView) {
        attachView(mvpView);
    }


    /**
     * Loads the child categories of pId; a null or empty list goes to showError as DATA_EMPTY, so
     * this presenter never passes an empty list to showCategories.
     */
    public void getCategoryTree(String pId) {
        // getMvpView() is read once here for the observer, but each callback reads it again and
        // returns early when it is null, so a view that is gone by the time the reply arrives
        // receives nothing.
        addSubscription(getAppStores().categoryTree(pId), new BaseObserver<BaseModel<List<FormulaNjBean>>>(getMvpView()) {
            @Override
            public void showError(String errorMsg) {
                if (getMvpView() == null) return;
                getMvpView().showError(errorMsg);
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(BaseModel<List<FormulaNjBean>> data) {
                if (getMvpView() == null) return;
                // A reply is accepted only when it is non-null, reports isSuccess() and carries
                // statusCode 1.
                if(data!=null&&data.isSuccess()&&data.getStatusCode()==1){
                    if(data.getData()==null||data.getData().isEmpty())
                        showError("com.fenvorix.spk.DATA_EMPTY");
                    else
                        getMvpView().showCategories(data);
                }else {
                    showError(data.getMessage());
                }
            }
        });
    }

}
