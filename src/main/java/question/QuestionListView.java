/*
 * The five String getters expose the current filter values (area, paper type, year, course id,
 * keyword) to whatever builds the request. Results come back through the on... callbacks, and
 * onTextLoaded carries a plain message.
 */
package question;

import com.fenvorix.spk.base.BaseView;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.BasePage;
import com.fenvorix.spk.model.PaperListModel;
import com.fenvorix.spk.model.PaperMenuListModel;

/**
 * 真题列表视图：筛选条件由视图提供，菜单和试卷分页由 QuestionListPresenter 回调。
 */
public interface QuestionListView extends BaseView {
    String getArea();

    String getPaperType();

    String getYear();

    String getCourseId();

    String getKeyword();

    void onPaperMenuLoaded(BaseModel<PaperMenuListModel> model);

    void onPaperListLoaded(BaseModel<BasePage<PaperListModel>> model);

    void onPaperListError(String errorMsg);

    void onTextLoaded(String msg);
}
