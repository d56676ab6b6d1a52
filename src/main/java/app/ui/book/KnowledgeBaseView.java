/*
 * Callback contract for knowledge-base screens. Every method has an empty default, so an
 * implementer overrides only the callbacks it needs, and the three getters return an empty string
 * unless overridden.
 */
package app.ui.book;

import com.fenvorix.spk.base.BaseView;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.BasePage;
import com.fenvorix.spk.model.KbInfo;

public interface KnowledgeBaseView extends BaseView {
    default void showKnowledgeBaseList(BaseModel<BasePage<KbInfo>> knowledgeInfo) {}
    default void showWarning2(String message) {}
    default String getCategory() {return "";}
    default void onTextLoaded(BaseModel<String> content) {}
    default void showMessage(String msg) {}
    default String getType() {return "";}
    default String getTag() {return "";}
}
