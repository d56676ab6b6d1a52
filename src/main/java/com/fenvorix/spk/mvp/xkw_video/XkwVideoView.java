/*
 * Callbacks for XkwVideoPresenter: a list of videos, one play URL, or an error message for any
 * failed step.
 */
package com.fenvorix.spk.mvp.xkw_video;

import com.fenvorix.spk.base.BaseView;
import com.fenvorix.spk.model.xkw.XkwVideoInfo;

import java.util.List;

public interface XkwVideoView extends BaseView {

    void onVideos(List<XkwVideoInfo> videos);

    void onPlayUrl(String url);

    void onVideoError(String msg);
}
