/*
 * Loads one knowledge point's detail for a given kpointId and passes the parts of the response to
 * the attached view. The constructor attaches the view, and every callback checks that the view is
 * still there before using it. A reply counts as good only when isSuccess is true and the status
 * code is 1. The knowledge-point tree and the video list are then checked and sent separately, so
 * one reply can fill one list and also report an error for the other.
 */
package com.fenvorix.spk.mvp.zsd_chapter;

import com.fenvorix.spk.base.BaseObserver;
import com.fenvorix.spk.base.BasePresenter;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.xkw.XkwZsdDesInfo;

import app.xkw.XkwView;

public class XkwZsdChapterPresenter extends BasePresenter<XkwView, XkwZsdChapterStores> {


    public XkwZsdChapterPresenter(XkwView iView) {
        super();
        attachView(iView);
    }


    public void getZjLists(String kpointId) {
        addSubscription(getAppStores().getXkwZsdZjList(kpointId), new BaseObserver<BaseModel<XkwZsdDesInfo>>(getMvpView()) {
            @Override
            public void showError(String errorMsg) {
                // This also serves the in-class error calls below, which all end in the view's
                // showXkwError.
                if (XkwZsdChapterPresenter.this.getMvpView() == null) return;
                XkwZsdChapterPresenter.this.getMvpView().showXkwError(errorMsg);
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(BaseModel<XkwZsdDesInfo> baseModel) {
                if (XkwZsdChapterPresenter.this.getMvpView() == null) return;
                // Both conditions must hold; otherwise the server's own message is sent to the
                // view as the error.
                if (baseModel.isSuccess() && baseModel.getStatusCode() == 1) {
                    if (baseModel.getData() != null) {
                        //KpointTree
                        if (baseModel.getData().getKpointTree() != null && baseModel.getData().getKpointTree().size() > 0) {
                            XkwZsdChapterPresenter.this.getMvpView().showXkwNjList(baseModel.getData().getKpointTree());
                        } else {
                            // The short codes "1" and "2" tell the view which of the two lists was
                            // empty, and the video check below still runs.
                            showError("1");
                        }
                        //Videos
                        if (baseModel.getData().getVideos() != null && baseModel.getData().getVideos().size() > 0) {
                            XkwZsdChapterPresenter.this.getMvpView().showXkwVideoList(baseModel.getData().getVideos());
                        } else {
                            showError("2");
                        }
                    } else {
                        showError("com.fenvorix.spk.DATA_EMPTY");
                    }
                } else {
                    showError(baseModel.getMessage());
                }
            }
        });
    }

}
