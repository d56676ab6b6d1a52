/*
 * Fetches the grade list for the standard edition tab bar and delivers it to a CriteriaView. The
 * request is signed from the app id and a millisecond timestamp and sent through CommonStores. Its
 * reply must pass the code checks and hold a non-empty grade list before it reaches
 * getCriteriaListSuccess; every other outcome handled in onSuccess goes through showError to
 * getCriteriaListFailure.
 */
package com.fenvorix.spk.gankao.mvp.criteria;

import android.text.TextUtils;

import com.fenvorix.spk.base.ApiClients;
import com.fenvorix.spk.base.BaseObserver;
import com.fenvorix.spk.base.BasePresenter;
import com.fenvorix.spk.gankao.model.response.CriteriaModel;
import com.fenvorix.spk.gankao.model.response.GankaoBaseModel;
import com.fenvorix.spk.gankao.mvp.CommonStores;

import api.ApiConstants;
import api.ParamSigner;

import java.util.HashMap;
import java.util.Map;

public class CriteriaPresenter extends BasePresenter<CriteriaView, CriteriaPresenter.Store> {

    /**
     * Built once per presenter from the shared service client; Store is empty and createStores
     * returns null, so the one request here goes through this field.
     */
    private final CommonStores commonStores = ApiClients.getGankaoService().create(CommonStores.class);

    public interface Store {

    }

    public CriteriaPresenter(CriteriaView view) {
        attachView(view);
    }

    @Override
    public Store createStores() {
        return null;
    }

    /**
     * table栏目列表
     */
    public void getCriteriaList() {
        // One clock reading is used for both the signed map and the call argument, so the
        // signature and the sent timestamp match; a second reading would break that.
        long timestamp = System.currentTimeMillis();
        Map<String, Object> params = new HashMap<>();
        params.put("app_id", ApiConstants.APP_ID);
        params.put("timestamp", timestamp);

        // Only app_id and timestamp are signed here, since those are the only values this call
        // sends besides the sign.
        String sign = ParamSigner.sign(params);
        addSubscription(commonStores.getCriteriaList(
                ApiConstants.APP_ID,
                timestamp,
                sign
        ), new BaseObserver<GankaoBaseModel<CriteriaModel>>(getMvpView()) {

            // onSuccess routes rejections and empty data here, and the null check keeps a detached
            // view from being called.
            @Override
            public void showError(String msg) {
                if (getMvpView() != null) {
                    getMvpView().getCriteriaListFailure(msg);
                }
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(GankaoBaseModel<CriteriaModel> t) {
                // A reply is accepted only when code and status are both 10000 and tokenOK is
                // exactly "YES"; for example status 10000 with tokenOK "NO" falls to the else
                // branch.
                if (t.getCode() == 10000 &&
                        t.getStatus() == 10000 &&
                        "YES".equals(t.getTokenOK())) {
                    if (t.getData() != null) {
                        // A null or empty grade list is treated like missing data, so
                        // getCriteriaListSuccess always gets at least one grade.
                        if (t.getData().getGrades() != null && !t.getData().getGrades().isEmpty()) {
                            if (getMvpView() != null) {
                                getMvpView().getCriteriaListSuccess(t.getData().getGrades());
                            }
                        } else {
                            showError("数据为空");
                        }
                    } else {
                        showError("数据为空");
                    }
                } else {
                    // Uses the server message when it is non-empty, else the fixed request-failed
                    // text.
                    showError(TextUtils.isEmpty(t.getMsg()) ? "请求失败" : t.getMsg());
                }
            }
        });
    }
}
