package com.fenvorix.spk.mvp.kc_details;

import com.fenvorix.spk.base.BaseObserver;
import com.fenvorix.spk.base.BasePresenter;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.KcKsInfo;

/**
 * Loads a micro-lesson course with its lessons for the course detail screens.
 */
public class KcDetailsPresenter extends BasePresenter<KcDetailsView, KcDetailsStores> {
    public KcDetailsPresenter(KcDetailsView mvpView) {
        this.attachView(mvpView);
    }

    public void getCourseDetail(String courseId) {
        addSubscription(getAppStores().getCourseDetail("YOUR_APPEXP_ID", courseId, 1, 100), new BaseObserver<BaseModel<KcKsInfo>>(getMvpView()) {
            @Override
            public void onSuccess(BaseModel<KcKsInfo> model) {
                if (getMvpView() == null) return;
                if (model.isSuccess() && model.getStatusCode() == 1) {
                    if (model.getData() != null && model.getData().getCourse() != null) {
                        getMvpView().showCourseDetail(model.getData());
                    } else {
                        showError("com.fenvorix.spk.DATA_EMPTY");
                    }
                } else {
                    showError(model.getMessage());
                }
            }

            @Override
            public void showError(String errorMessage) {
                if (getMvpView() == null) return;
                getMvpView().showCourseError(errorMessage);
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
