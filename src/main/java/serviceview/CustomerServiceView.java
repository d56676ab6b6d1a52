package serviceview;

import com.fenvorix.spk.base.BaseView;
import com.fenvorix.spk.model.BannerInfo;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.QqInfo;

import java.util.List;

/**
 * View of CustomerServicePresenter: the help list and the customer-service contacts.
 */
public interface CustomerServiceView extends BaseView {

    void showHelpList(BaseModel<List<BannerInfo>> data);

    void showCustomerServiceLink(QqInfo link);
}
