/*
 * Shows a paged, pull-to-refresh list of favorite books fetched through the presenter, and opens
 * the video screen for a tapped book. loadData binds the views, wires the refresh, load-more and
 * reload listeners, builds the adapter over bookList, then calls autoRefresh, which runs
 * onRefreshData for page 1. The presenter answers through showFavoriteBooks or showFavoriteError.
 * Each of those tells a load-more result from a refresh result by whether refreshLayout is
 * currently loading. bookList and bookIds are changed together, so each book id appears in the
 * list at most once.
 */
package app.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.fenvorix.spk.widget.transform.CornerTransform;
import app.ui.book.FavoriteBookView;

import com.bumptech.glide.Glide;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.weavey.loading.lib.LoadingLayout;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.fenvorix.spk.R;
import com.fenvorix.spk.base.PresenterFragment;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.BasePage;
import com.fenvorix.spk.model.GkFavoriteBookModel;
import com.fenvorix.spk.model.KbInfo;
import com.fenvorix.spk.mvp.collection.CollectionBookPresenter;
import com.fenvorix.spk.ui.video_play.VideoModeActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CollectionBookFragment2 extends PresenterFragment<CollectionBookPresenter> implements FavoriteBookView {

    private RecyclerView recyclerView;
    private LoadingLayout loadingLayout;
    private SmartRefreshLayout refreshLayout;

    private CommonAdapter<GkFavoriteBookModel> adapter;
    /**
     * The adapter is handed this list by reference, so it is edited in place and each edit is
     * followed by notifyDataSetChanged instead of the list being replaced.
     */
    private final List<GkFavoriteBookModel> bookList = new ArrayList<>();
    /**
     * Ids already in bookList, used to drop repeated books when consecutive pages overlap.
     */
    private final Set<String> bookIds = new HashSet<>();
    /**
     * Page last requested: set to 1 on refresh, raised before a load-more request, and stepped
     * back if that request fails.
     */
    private int pageNo = 1;

    @Override
    public CollectionBookPresenter createPresenter() {
        return new CollectionBookPresenter(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_gk_book2;
    }

    @Override
    public void loadData() {
        super.loadData();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.mRecyclerView);
        loadingLayout = (LoadingLayout) rootView.findViewById(R.id.mLoadingLayout);
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.mRefreshLayout);

        loadingLayout.setBackgroundResource(R.color.colorF5F5);
        refreshLayout.setBackgroundResource(R.color.white);

        // Load-more does not start while the rows do not fill the screen, so a short first page
        // does not trigger a request for page 2.
        refreshLayout.setEnableLoadMoreWhenContentNotFull(false);

        bindListeners();
        initRecyclerView();

        // The listeners and the adapter must exist before this, because autoRefresh invokes the
        // refresh listener, which requests page 1.
        refreshLayout.autoRefresh();
    }

    private void bindListeners() {
        refreshLayout.setOnRefreshListener(this::onRefreshData);
        refreshLayout.setOnLoadMoreListener(this::onLoadMore);
        loadingLayout.setOnReloadListener(this::onReload);
    }

    private void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getMContext()));

        adapter = new CommonAdapter<GkFavoriteBookModel>(getMContext(), R.layout.item_collection_book2, bookList) {
            @Override
            public void convert(ViewHolder holder, GkFavoriteBookModel bean, int position) {
                // The cover uses the version picture and falls back to the title picture when that
                // is null or empty; the same colour is shown while loading and on failure.
                Glide.with(holder.itemView.getContext())
                        .load(TextUtils.isEmpty(bean.getVersionPicOrg()) ? bean.getTitlePic() : bean.getVersionPicOrg())
                        .placeholder(R.color.colorF5F5)
                        .error(R.color.colorF5F5)
                        .transform(new CenterCrop(), new CornerTransform(mContext, 6))
                        .dontAnimate()
                        .into((ImageView) holder.getView(R.id.ivBookCover));

                holder.setText(R.id.tvBookName, bean.getBookName());
                // A missing grade or subject becomes an empty string, so grade "Grade 3" with a
                // null subject renders as "Grade 3 · " and never shows "null".
                holder.setText(R.id.tvGradeAndSubject, TextUtils.join(" · ", new String[]{nonNullText(bean.getGradeName()), nonNullText(bean.getSubjectName())}));
            }

            public final String nonNullText(String text) {
                return TextUtils.isEmpty(text) ? "" : text;
            }
        };
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Ignores a stale position that falls outside the current list.
                if (position < 0 || position >= bookList.size()) {
                    return;
                }
                GkFavoriteBookModel bean = bookList.get(position);
                if (bean == null || TextUtils.isEmpty(bean.getBookId())) {
                    return;
                }
                // The login check runs only after the item is validated, so tapping a book without
                // an id does nothing, even for a logged-out user.
                if (!isLogin()) {
                    gotoLogin();
                    return;
                }
                VideoModeActivity.launch(getMContext(), "", bean.getBookId(), "", bean.getBookName(), "", null);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void onRefreshData(RefreshLayout refreshLayout) {
        // Only the page counter is reset here; the old rows stay on screen until showFavoriteBooks
        // replaces them with the response.
        pageNo = 1;
        if (getPresenter() != null) {
            getPresenter().getGkbookList(pageNo);
        }
    }

    private void onLoadMore(RefreshLayout refreshLayout) {
        // The page is advanced before the request so the presenter receives the new number;
        // showFavoriteError undoes the step if the request fails.
        pageNo++;
        getPresenter().getGkbookList(pageNo);
    }

    private void onReload(View view) {
        if (refreshLayout != null) {
            refreshLayout.autoRefresh();
        }
    }

    @Override
    public void showFavoriteBooks(BaseModel<BasePage<GkFavoriteBookModel>> baseModel) {
        hide(-1, "");
        if (baseModel == null || baseModel.getData() == null) {
            return;
        }
        List<GkFavoriteBookModel> newItems = baseModel.getData().getList();
        // While a load-more is in progress the response is appended; any other response is treated
        // as a refresh and replaces the list.
        if (refreshLayout.isLoading()) {
            int addedCount = 0;
            if (newItems != null) {
                for (GkFavoriteBookModel item : newItems) {
                    if (item == null || TextUtils.isEmpty(item.getBookId()) || bookIds.contains(item.getBookId())) {
                        continue;
                    }
                    bookIds.add(item.getBookId());
                    bookList.add(item);
                    addedCount++;
                }
                adapter.notifyDataSetChanged();
            }
            // More data is closed off when the page is null, empty, added nothing new, or held
            // fewer than 20 items. For example, a page of 20 with 5 new ids keeps load-more open,
            // while a page of 12 closes it.
            if (newItems == null || newItems.isEmpty() || addedCount == 0 || newItems.size() < 20) {
                refreshLayout.finishLoadMoreWithNoMoreData();
            } else {
                refreshLayout.finishLoadMore();
            }
            return;
        }

        // Reopens load-more in case an earlier last page had closed it, before the list is rebuilt
        // from scratch.
        refreshLayout.resetNoMoreData();
        refreshLayout.finishRefresh();
        bookList.clear();
        bookIds.clear();
        if (newItems != null) {
            for (GkFavoriteBookModel item : newItems) {
                if (item == null || TextUtils.isEmpty(item.getBookId()) || bookIds.contains(item.getBookId())) {
                    continue;
                }
                bookIds.add(item.getBookId());
                bookList.add(item);
            }
        }
        adapter.notifyDataSetChanged();
        // The status is chosen from what survived filtering, so a page made only of null or
        // id-less items counts as empty.
        loadingLayout.setStatus(bookList.isEmpty() ? 1 : 0);

        // The size is counted after duplicates are removed. For example, 22 raw items of which 3
        // repeat leaves 19, and load-more is closed.
        if (bookList.size() < 20) {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    @Override
    public void showFavoriteError(String message) {
        hide(-1, "");
        // A failed load-more keeps the rows already shown and rolls the page back. For example, if
        // page 3 fails, pageNo returns to 2, so the next attempt asks for page 3 again.
        if (refreshLayout.isLoading()) {
            refreshLayout.finishLoadMore(false);
            if (pageNo > 1) {
                pageNo--;
            } else {
                pageNo = 1;
            }
            return;
        }

        refreshLayout.finishRefresh();
        // The loading layout takes over only when no rows are shown; the DATA_EMPTY message
        // selects the empty status instead of the error text. When rows are visible, the message
        // appears as a toast instead.
        if (bookList.isEmpty()) {
            if ("com.fenvorix.spk.DATA_EMPTY".equals(message)) {
                loadingLayout.setStatus(1);
            } else {
                loadingLayout.setStatus(2);
                loadingLayout.setErrorText(message);
            }
        } else {
            showToast(message);
        }
    }

    @Override
    public void showRemoveResult(String message) {

    }

    @Override
    public void showKnowledgeBases(BaseModel<BasePage<KbInfo>> baseModel) {

    }
}
