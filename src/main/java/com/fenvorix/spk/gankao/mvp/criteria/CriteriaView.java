/*
 * Callback pair a grade list screen implements to receive either the non-empty grades or a failure
 * message from CriteriaPresenter.
 */
package com.fenvorix.spk.gankao.mvp.criteria;

import com.fenvorix.spk.base.BaseView;
import com.fenvorix.spk.gankao.model.response.GradesModel;

import java.util.List;

public interface CriteriaView extends BaseView {

    // 标准版 table get 列表
    void getCriteriaListSuccess(List<GradesModel> list);

    void getCriteriaListFailure(String msg);
}
