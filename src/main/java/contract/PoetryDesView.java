/*
 * The poem details screen: it receives the poem's content and the result of adding it to
 * favourites, each with its own error callback.
 */
package contract;

import com.fenvorix.spk.base.BaseView;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.PoetryDesBean;

/**
 * 诗词详情（PoetryDesPresenter）：内容与收藏。
 */
public interface PoetryDesView extends BaseView {

    void onRequestError(String message);

    void onCollectSuccess(BaseModel<Object> msg);

    void onContentError(String errCode);

    void onContentSuccess(BaseModel<PoetryDesBean> poetry);
}
