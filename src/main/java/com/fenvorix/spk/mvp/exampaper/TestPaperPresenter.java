/*
 * Requests one page of the hot exam-paper list through TestPaperStores and hands the reply to a
 * PaperListView, sending a usable page to showHotList and anything else to the view's showError.
 */
package com.fenvorix.spk.mvp.exampaper;

import com.fenvorix.spk.base.BaseObserver;
import com.fenvorix.spk.base.BasePresenter;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.BasePage;
import com.fenvorix.spk.model.ExamPaperModel;

import paperview.PaperListView;

public class TestPaperPresenter extends BasePresenter<PaperListView, TestPaperStores> {
    /**
     * Page size sent with every request, so loadHotList(2) posts pageNo=2 and pageSize=10.
     */
    private static final int PAGE_SIZE=10;


    public TestPaperPresenter(PaperListView mvpView) {
        attachView(mvpView);
    }

    /**
     * 热门推荐列表
     */
    public void loadHotList(int pageNo) {
        addSubscription(getAppStores().getHotList(pageNo,PAGE_SIZE), new BaseObserver<BaseModel<BasePage<ExamPaperModel>>>(getMvpView()) {
            @Override
            public void onSuccess(BaseModel<BasePage<ExamPaperModel>> data) {
                if (getMvpView() == null) return;
                // A good reply needs non-null data, isSuccess() and statusCode 1; even then, a
                // null page or a null or empty list still ends in DATA_EMPTY.
                if(data!=null&&data.isSuccess()&&data.getStatusCode()==1){
                    if(data.getData()==null||data.getData().getList()==null||data.getData().getList().isEmpty())
                        showError("com.fenvorix.spk.DATA_EMPTY");
                    else
                        getMvpView().showHotList(data);
                }else {
                    // A null reply maps to DATA_EMPTY, and any other failed reply passes on the
                    // server's message.
                    showError(data==null?"com.fenvorix.spk.DATA_EMPTY":data.getMessage());
                }
            }

            @Override
            public void showError(String errorMsg) {
                if (getMvpView() == null) return;
                getMvpView().showError(errorMsg);
            }

            @Override
            public void onFinished() {

            }
        });
    }
}
