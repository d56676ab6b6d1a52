/*
 * Callbacks that deliver the home screen data. Banners and subjects arrive wrapped in a BaseModel,
 * versions as a bare list, and the textbook page as a BasePage. Banners, the page and subjects
 * each have a failure method, but showVersions has no failure counterpart.
 */
package home1view;

import com.fenvorix.spk.base.BaseView;
import com.fenvorix.spk.model.BannerInfo;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.BasePage;
import com.fenvorix.spk.model.xkw.XkwKbInfo;
import com.fenvorix.spk.model.xkw.XkwVerInfo;
import com.fenvorix.spk.model.xkw.XkwXkInfo;

import java.util.List;

/**
 * Callbacks of Home1Presenter: banners, xkw textbook versions and page, subjects, each with its error callback.
 */
public interface Home1View extends BaseView {
    void getBannerListSuccess(BaseModel<List<BannerInfo>> bannerInfo);

    void getBannerListFailure(String msg);

    void showVersions(List<XkwVerInfo> versions);

    void showKbPage(BasePage<XkwKbInfo> page);

    void showKbError(String msg);

    void showKmList(BaseModel<List<XkwXkInfo>> subjects);

    void showKmError(String msg);
}
