/*
 * Callbacks a view implements to receive the banner list and a paged KbInfo result, each paired
 * with a failure method that takes a message.
 */
package app.jalvilio.match;

import com.fenvorix.spk.base.BaseView;
import com.fenvorix.spk.model.BannerInfo;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.BasePage;
import com.fenvorix.spk.model.KbInfo;

import java.util.List;

public interface BannerView extends BaseView {
    void getBannerListSuccess(BaseModel<List<BannerInfo>> bannerInfo);
    void getBannerListFailure(String msg);
    void showKbPage(BaseModel<BasePage<KbInfo>> kbPager);
    void showKbError(String msg);

}
