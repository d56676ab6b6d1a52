/*
 * Loads videos either from a preparation pack's groups or from a knowledge point, and fetches play
 * URLs, reporting through onVideos, onPlayUrl or onVideoError. Every request uses the inner
 * Observer, which unwraps BaseModel so each method handles only accepted, non-null data in onData.
 */
package com.fenvorix.spk.mvp.xkw_video;

import com.fenvorix.spk.base.BaseObserver;
import com.fenvorix.spk.base.BasePresenter;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.xkw.XkwPreparationVideoInfo;
import com.fenvorix.spk.model.xkw.XkwVideoInfo;
import com.fenvorix.spk.model.xkw.XkwZsdDesInfo;

import java.util.List;

/**
 * Videos of a preparation group or of a knowledge point, and their play URLs.
 */
public class XkwVideoPresenter extends BasePresenter<XkwVideoView, XkwVideoStores> {

    public XkwVideoPresenter(XkwVideoView view) {
        attachView(view);
    }

    /**
     * Shared reply check. A reply that is not isSuccess() with status 1 reports its message. Null
     * data reports com.fenvorix.spk.DATA_EMPTY. Only then does onData run, with the unwrapped
     * data.
     */
    public abstract class Observer<T> extends BaseObserver<BaseModel<T>> {
        public Observer() {
            super(getMvpView());
        }

        public abstract void onData(T data);

        @Override
        public void showError(String msg) {
            if (getMvpView() != null) {
                getMvpView().onVideoError(msg);
            }
        }

        @Override
        public void onFinished() {
        }

        @Override
        public void onSuccess(BaseModel<T> result) {
            if (!(result.isSuccess() && result.getStatusCode() == 1)) {
                showError(result.getMessage());
            } else if (result.getData() == null) {
                showError("com.fenvorix.spk.DATA_EMPTY");
            } else {
                onData(result.getData());
            }
        }
    }

    /** The videos of group groupIndex of the pack. */
    public void getGroupVideos(String specialId, int groupIndex) {
        addSubscription(getAppStores().getSpecialNodeVideos(specialId), new Observer<List<XkwPreparationVideoInfo>>() {
            @Override
            public void onData(List<XkwPreparationVideoInfo> groups) {
                // The whole pack is fetched and one group is picked by index. With 3 groups, index
                // 3 or -1 is reported as DATA_EMPTY, while index 2 gives the last group's videos.
                // A group whose video list is null fails the same way.
                if (groupIndex < 0 || groupIndex >= groups.size() || groups.get(groupIndex).getVideos() == null) {
                    showError("com.fenvorix.spk.DATA_EMPTY");
                } else {
                    getMvpView().onVideos(groups.get(groupIndex).getVideos());
                }
            }
        });
    }

    public void getKpointVideos(String kpointId) {
        addSubscription(getAppStores().getKpoint(kpointId), new Observer<XkwZsdDesInfo>() {
            @Override
            public void onData(XkwZsdDesInfo info) {
                // Unlike the group path, an empty list is also refused here.
                if (info.getVideos() == null || info.getVideos().isEmpty()) {
                    showError("com.fenvorix.spk.DATA_EMPTY");
                } else {
                    getMvpView().onVideos(info.getVideos());
                }
            }
        });
    }

    public void getPlayUrl(XkwVideoInfo video) {
        // Sends the view's uid with the video's id; a null URL is already caught by Observer, so
        // onData always gets a non-null string.
        addSubscription(getAppStores().getPlayUrl(getMvpView().getUid(), video.getVideoId()), new Observer<String>() {
            @Override
            public void onData(String url) {
                getMvpView().onPlayUrl(url);
            }
        });
    }
}
