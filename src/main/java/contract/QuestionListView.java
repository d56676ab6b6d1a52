/*
 * Adapts question.QuestionListView to the member names used by RealExamActivity. Each overridden
 * default forwards a getter or callback of the parent contract to the matching method here, so an
 * implementer writes only these names.
 */
package contract;

import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.PaperMenuListModel;

/**
 * The same role as question.QuestionListView under RealExamActivity's member names; the defaults
 * hand each QuestionListPresenter callback on to them.
 */
public interface QuestionListView extends question.QuestionListView {
    String getAreaId();

    String getTypeId();

    String getYearId();

    String getSearchKeyword();

    void onMenuLoaded(BaseModel<PaperMenuListModel> model);

    void onLoadFailed(String message);

    void onMessage(String message);

    /**
     * Each filter getter of the parent contract returns the value of its counterpart here, e.g.
     * getArea returns getAreaId.
     */
    @Override
    default String getArea() {
        return getAreaId();
    }

    @Override
    default String getPaperType() {
        return getTypeId();
    }

    @Override
    default String getYear() {
        return getYearId();
    }

    @Override
    default String getKeyword() {
        return getSearchKeyword();
    }

    /**
     * The parent contract's callbacks forward to onMenuLoaded, onLoadFailed and onMessage, without
     * changing the values passed.
     */
    @Override
    default void onPaperMenuLoaded(BaseModel<PaperMenuListModel> model) {
        onMenuLoaded(model);
    }

    @Override
    default void onPaperListError(String errorMsg) {
        onLoadFailed(errorMsg);
    }

    @Override
    default void onTextLoaded(String msg) {
        onMessage(msg);
    }
}
