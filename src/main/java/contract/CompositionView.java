/*
 * A screen contract for national exam essays, covering the year list, essay pages, a single
 * essay's analysis and related model essays. Every callback is a default no-op, so each screen
 * overrides only the ones its requests produce.
 */
package contract;

import com.fenvorix.spk.base.BaseView;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.BasePage;
import com.fenvorix.spk.model.CompositionBean;
import com.fenvorix.spk.model.ModelTextBean;

import java.util.List;

/**
 * 高考作文（CompositionPresenter）：年份、作文列表、作文解析、相关范文。每个页面只实现它用到的回调。
 */
public interface CompositionView extends BaseView {

    /**
     * Callbacks that a screen does not override are silently ignored, including the error
     * callbacks.
     */
    default void onYearsLoaded(BaseModel<List<String>> yearsBeans) {
    }

    default void onYearsError(String message) {
    }

    default void onCompositionsLoaded(BaseModel<BasePage<CompositionBean>> composition) {
    }

    default void onCompositionLoaded(BaseModel<CompositionBean> compositionModel) {
    }

    default void onCompositionError(String message) {
    }

    default void onRelatedLoaded(BaseModel<List<ModelTextBean>> modelTextList) {
    }

    default void onError(String message) {
    }
}
