/*
 * Callbacks of VideoResourcePresenter: a success and a failure for the play authorisation, and for
 * the section's play resource.
 */
package com.fenvorix.spk.gankao.mvp.video_resource;

import com.fenvorix.spk.base.BaseView;
import com.fenvorix.spk.gankao.model.response.UserAuthorizationModel;
import com.fenvorix.spk.gankao.model.response.VideoResourceModel;

public interface VideoResourceView extends BaseView {

    void userAuthorizationSuccess(UserAuthorizationModel data);

    void userAuthorizationFailure(String msg);

    void getVideoListSuccess(VideoResourceModel data);

    void getVideoListFailure(String msg);
}
