/*
 * The course player's contract: course details, play authorisation, the resolved play URL and the
 * favourite state, with every failed request reported through onPlayFailed.
 */
package contract;

import com.fenvorix.spk.base.BaseView;
import com.fenvorix.spk.gankao.model.response.CourseDetailModel;
import com.fenvorix.spk.gankao.model.response.UserAuthorizationModel;

/**
 * Course player: every failed request reports through onPlayFailed.
 */
public interface CourseVideoView extends BaseView {

    void onCourseDetail(CourseDetailModel data);

    void onPlayAuthorized(UserAuthorizationModel result);

    void onPlayUrlLoaded(String url);

    void onPlayFailed(String msg);

    void onFavoriteToggled(boolean isCollect);

    void onFavoriteState(boolean isCollect);
}
