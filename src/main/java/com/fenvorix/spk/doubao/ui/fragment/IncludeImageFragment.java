/*
 * Inflates include_image_layout and creates an AiChatPagePresenter, but its four view callbacks do
 * nothing, so records, messages, progress and errors from the presenter cause no visible change.
 */
package com.fenvorix.spk.doubao.ui.fragment;

import com.fenvorix.spk.R;
import com.fenvorix.spk.base.BaseMvpFragment;
import com.fenvorix.spk.doubao.bean.AiRecordInfo;
import com.fenvorix.spk.model.BasePage;
import com.fenvorix.spk.mvp.aichat.AiChatPagePresenter;

import aichat.AiChatPageView;

public class IncludeImageFragment extends BaseMvpFragment<AiChatPagePresenter> implements AiChatPageView {
    @Override
    public int getLayoutId() {
        return R.layout.include_image_layout;
    }

    /**
     * Only defers to the base class; no views are looked up here.
     */
    @Override
    public void loadData() {
        super.loadData();
    }

    @Override
    public AiChatPagePresenter createPresenter() {
        return new AiChatPagePresenter(this);
    }

    @Override
    public void showRecords(BasePage<AiRecordInfo> pageData) {

    }

    @Override
    public void showMessage(String message) {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void showError(String error) {

    }
}
