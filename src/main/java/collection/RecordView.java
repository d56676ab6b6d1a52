package collection;

import com.fenvorix.spk.base.BaseView;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.BasePage;
import com.fenvorix.spk.model.KbInfo;

/**
 * Study record by date: the query values (kind, date, type) and the list's results.
 */
public interface RecordView extends BaseView {

    String getListKind();

    String getSelectedDate();

    String getType();

    void onCollectionLoaded(BaseModel<BasePage<KbInfo>> page);

    /** "com.fenvorix.spk.DATA_EMPTY" when nothing was studied that day. */
    void showListError(String error);

    void onDeleteSuccess(BaseModel<String> result);

    void showMessage(String msg);
}
