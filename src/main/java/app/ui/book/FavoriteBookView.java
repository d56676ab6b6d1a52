package app.ui.book;

import com.fenvorix.spk.base.BaseView;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.BasePage;
import com.fenvorix.spk.model.GkFavoriteBookModel;
import com.fenvorix.spk.model.KbInfo;

/**
 * Favorites screen callbacks. Knowledge bases and favorites arrive as paged BaseModel data;
 * removal results and errors arrive as plain text.
 */
public interface FavoriteBookView extends BaseView {

    /**
     * 显示领域列表
     * @param domains 领域列表数据
     */
    void showKnowledgeBases(BaseModel<BasePage<KbInfo>> domains);

    /**
     * 显示收藏列表
     * @param favoriteBooks 收藏列表数据
     */
    void showFavoriteBooks(BaseModel<BasePage<GkFavoriteBookModel>> favoriteBooks);

    /**
     * 显示取消收藏结果
     * @param message 取消收藏结果消息
     */
    void showRemoveResult(String message);

    /**
     * 显示错误信息
     * @param error 错误信息
     */
    void showFavoriteError(String error);
}
