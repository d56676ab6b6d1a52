/*
 * Talks to KcDetailsStores for one course. getCourseDetail fetches the course and its lessons and
 * reports to showCourseDetail or showCourseError. The play-address and favourite calls share the
 * inner Observer, which checks the BaseModel, hands the payload to an onData override and sends
 * failures to showToast. The uid for those calls is read from the attached view when each request
 * is built.
 */
package com.fenvorix.spk.mvp.kc_details;

import com.fenvorix.spk.base.BaseObserver;
import com.fenvorix.spk.base.BasePresenter;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.KcKsInfo;

/**
 * Loads a micro-lesson course with its lessons for the course detail screens, a lesson's play address and the
 * course's favourite state.
 */
public class KcDetailsPresenter extends BasePresenter<KcDetailsView, KcDetailsStores> {
    public KcDetailsPresenter(KcDetailsView mvpView) {
        this.attachView(mvpView);
    }

    public void getCourseDetail(String courseId) {
        // Always asks for pageNo 1 with pageSize 100, so at most the first hundred lessons come
        // back. The fixed first argument fills the appexpId field.
        addSubscription(getAppStores().getCourseDetail("YOUR_APPEXP_ID", courseId, 1, 100), new BaseObserver<BaseModel<KcKsInfo>>(getMvpView()) {
            @Override
            public void onSuccess(BaseModel<KcKsInfo> model) {
                if (getMvpView() == null) return;
                if (model.isSuccess() && model.getStatusCode() == 1) {
                    // A success without a course object counts as empty. showCourseDetail
                    // therefore only receives a KcKsInfo whose getCourse() is non-null.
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
                // The detached-view check also covers the showError calls made from onSuccess
                // above.
                getMvpView().showCourseError(errorMessage);
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /** Hands data on to the view on success, else shows the server's message. */
    public abstract class Observer<T> extends BaseObserver<BaseModel<T>> {
        /**
         * This is a non-static inner class, so each instance belongs to this presenter and passes
         * the presenter's current view to BaseObserver when constructed.
         */
        public Observer() {
            super(getMvpView());
        }

        /**
         * Called only for a successful answer while the view is attached. The payload itself is
         * not checked and may be null.
         */
        public abstract void onData(T data);

        @Override
        public void onSuccess(BaseModel<T> model) {
            if (!(model.isSuccess() && model.getStatusCode() == 1)) {
                showError(model.getMessage());
            } else if (getMvpView() != null) {
                onData(model.getData());
            }
        }

        @Override
        public void showError(String errorMessage) {
            // Every error reaching this observer, including a rejected answer's message, ends up
            // in showToast. Nothing is shown if the view is detached.
            if (getMvpView() != null) getMvpView().showToast(errorMessage);
        }

        @Override
        public void onFinished() {
        }
    }

    public void getPlayUrl(String courseId, String lessonId) {
        // The uid is read when the request is built, so the view must be attached when this is
        // called.
        addSubscription(getAppStores().getPlayUrl(getMvpView().getUid(), courseId, lessonId), new Observer<String>() {
            @Override
            public void onData(String url) {
                // A successful answer with a null url is passed on unchanged.
                getMvpView().onPlayUrl(url);
            }
        });
    }

    public void getFavoriteStatus(String courseId) {
        addSubscription(getAppStores().favoriteStatus(getMvpView().getUid(), courseId), new Observer<Boolean>() {
            @Override
            public void onData(Boolean collected) {
                // Boolean.TRUE.equals maps a null payload to false, so a missing answer reads as
                // not in favourites.
                getMvpView().onFavoriteState(Boolean.TRUE.equals(collected));
            }
        });
    }

    public void toggleFavorite(String courseId) {
        addSubscription(getAppStores().toggleFavorite(getMvpView().getUid(), courseId), new Observer<Boolean>() {
            @Override
            public void onData(Boolean collected) {
                // Uses the same null-to-false mapping. The view receives the state the server
                // reports after the toggle, not a local flip of the old state.
                getMvpView().onFavoriteToggled(Boolean.TRUE.equals(collected));
            }
        });
    }
}
