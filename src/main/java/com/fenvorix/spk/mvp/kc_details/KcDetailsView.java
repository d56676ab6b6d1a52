/*
 * Callbacks KcDetailsPresenter uses to deliver a course, its error, a lesson's play address, and
 * the favourite state before and after a toggle.
 */
package com.fenvorix.spk.mvp.kc_details;

import com.fenvorix.spk.base.BaseView;
import com.fenvorix.spk.model.KcKsInfo;

public interface KcDetailsView extends BaseView {
    void showCourseDetail(KcKsInfo detail);

    void showCourseError(String msg);

    void onPlayUrl(String url);

    void onFavoriteState(boolean isCollect);

    void onFavoriteToggled(boolean isCollect);
}
