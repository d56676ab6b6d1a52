/*
 * Loads, for one type id, the groups of that type with their poems and passes the whole list to
 * onTypesLoaded. A reply counts only when it is non-null, successful and has status code 1. A null
 * or empty list becomes a DATA_EMPTY error, and every failure reaches onLoadFailed.
 */
package com.fenvorix.spk.mvp.poetry;

import com.fenvorix.spk.base.BaseObserver;
import com.fenvorix.spk.base.BasePresenter;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.PoetryTypeBean;

import java.util.List;

import poetry.TypePoetrysView;

public class TypePoetrysPresenter extends BasePresenter<TypePoetrysView, PoetryStores> {

    public TypePoetrysPresenter(TypePoetrysView mvpView) {
        attachView(mvpView);
    }

    /**
     * 类型的分组及其诗词
     */
    public void getContentList(String typeId) {
        // Unlike the other poetry requests, this one sends no uid, only the type id.
        addSubscription(getAppStores().typeContentList(typeId), new BaseObserver<BaseModel<List<PoetryTypeBean>>>(getMvpView()) {
            @Override
            public void showError(String msg) {
                if (getMvpView() == null) return;
                getMvpView().onLoadFailed(msg);
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(BaseModel<List<PoetryTypeBean>> data) {
                // A reply arriving after the view is gone is ignored.
                if (getMvpView() == null) return;
                if (data != null && data.isSuccess() && data.getStatusCode() == 1) {
                    if (data.getData() == null || data.getData().isEmpty())
                        showError("com.fenvorix.spk.DATA_EMPTY");
                    else
                        getMvpView().onTypesLoaded(data);
                } else {
                    showError(data == null ? "" : data.getMessage());
                }
            }
        });
    }
}
