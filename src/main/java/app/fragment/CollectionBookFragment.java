/*
 * Shows the user's knowledge-base books as a paged list with pull-to-refresh and load-more. A
 * refresh sets pageIndex to 1 and asks the presenter for page 1. A load-more raises pageIndex and
 * asks for that page. Results come back through showKnowledgeBases, which uses
 * refreshLayout.isLoading() to decide whether to append the page or replace the whole list.
 * Failures come back through showRemoveResult, which rolls pageIndex back after a failed
 * load-more. loadData binds the views and listeners and must run before any of these callbacks.
 */
package app.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.fenvorix.spk.ui.aty.KcDetails0Activity;
import com.fenvorix.spk.ui.aty.KcDetailsActivity;
import com.fenvorix.spk.utils.DensityUtils;
import com.fenvorix.spk.utils.PrefsUtils;

import app.ui.book.FavoriteBookView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.fenvorix.spk.widget.transform.GridSpacingItemDecoration;

public class CollectionBookFragment extends PresenterFragment<CollectionBookPresenter> implements FavoriteBookView {
    public SmartRefreshLayout refreshLayout;
    public LoadingLayout loadingLayout;
    public RecyclerView bookRecycler;
    public CommonAdapter<KbInfo> bookAdapter;
    /**
     * The adapter shares this list by reference, so it is changed in place and then followed by
     * notifyDataSetChanged rather than being reassigned.
     */
    public final List<KbInfo> books = new ArrayList<>();
    /**
     * Holds the id of every entry in books. The two are filled and cleared together so that
     * overlapping pages never add a row twice.
     */
    public final Set<String> bookIds = new HashSet<>();
    /**
     * The page last requested. It is 1 after a refresh, is raised before each load-more request,
     * and is lowered again when that request fails.
     */
    public int pageIndex = 1;

    private void initRefreshListeners() {
        refreshLayout.setOnRefreshListener(layout -> onRefresh(layout));
        refreshLayout.setOnLoadMoreListener(layout -> onLoadMore(layout));
        loadingLayout.setOnReloadListener(view -> onReloadClicked(view));
    }

    private void initBookList() {
        bookRecycler.setLayoutManager(new LinearLayoutManager(getMContext()));
        // Adds 12 dp of spacing around each row, using a span count of 1 to match the
        // single-column linear layout.
        bookRecycler.addItemDecoration(new GridSpacingItemDecoration(1, DensityUtils.dpToPx(12.0f), true));
        bookAdapter = new CommonAdapter<KbInfo>(getMContext(), R.layout.item_popular_knowledge, books) {
            @Override
            public void convert(ViewHolder holder, KbInfo bookInfo, int position) {
                // The same colour is used as placeholder and error image, so a missing or broken
                // cover shows a flat background.
                Glide.with(holder.itemView.getContext()).load(bookInfo.getImg()).placeholder(R.color.color_f7f5fa).error(R.color.color_f7f5fa).dontAnimate().into((ImageView) holder.getView(R.id.item_popular_know_img_img));
                holder.setText(R.id.item_popular_know_img_name, bookInfo.getName());
                // An empty num leaves the text blank. Otherwise "课时" is appended, so a num of "12"
                // shows "12课时".
                holder.setText(R.id.item_popular_know_img_num, TextUtils.isEmpty(bookInfo.getNum()) ? "" : bookInfo.getNum() + "课时");
            }
        };
        bookAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Positions outside books are ignored. So is an entry with no id, which is skipped
                // before the login check is reached.
                if (position >= 0 && position < books.size()) {
                    KbInfo book = books.get(position);
                    if (book != null && !TextUtils.isEmpty(book.getId())) {
                        if (!isLogin()) {
                            gotoLogin();
                            return;
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString("pId", book.getId());
                        // When the PREFERENCE_OPEN_ADV flag is false, KcDetails0Activity opens,
                        // otherwise KcDetailsActivity. Both receive the book id under "pId".
                        if (!PrefsUtils.getBoolean2(getMContext(), "PREFERENCE_OPEN_ADV")) {
                            getBaseActivity().launchActivityWithBundle(KcDetails0Activity.class, bundle);
                        } else {
                            getBaseActivity().launchActivityWithBundle(KcDetailsActivity.class, bundle);
                        }
                    }
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) { return false; }
        });
        bookRecycler.setAdapter(bookAdapter);
    }

    @Override
    public void showFavoriteBooks(BaseModel<BasePage<GkFavoriteBookModel>> model) {
    }

    @Override
    public void showKnowledgeBases(BaseModel<BasePage<KbInfo>> model) {
        // hide runs first on every result. If the model or its data is null, nothing else happens
        // and the refresh or load animation is not finished here.
        hide(-1, "");
        if (model != null && model.getData() != null) {
            List<KbInfo> items = model.getData().getList();
            // isLoading() is true only while a load-more is in progress, so this branch handles a
            // later page and the else branch handles a refresh.
            if (refreshLayout.isLoading()) {
                int added = 0;
                if (items != null) {
                    for (KbInfo item : items) {
                        // Skips null items, items without an id, and ids already shown, and counts
                        // the rest in added.
                        if (item != null && !TextUtils.isEmpty(item.getId()) && !bookIds.contains(item.getId())) {
                            bookIds.add(item.getId());
                            books.add(item);
                            added++;
                        }
                    }
                    bookAdapter.notifyDataSetChanged();
                }
                // Ends paging when the page is empty, added nothing new, or has fewer than 20
                // items. A full page of 20 that adds only 5 keeps paging open. A page of 19 closes
                // it. A page of 20 that were all duplicates also closes it.
                if (items == null || items.isEmpty() || added == 0 || items.size() < 20) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    refreshLayout.finishLoadMore();
                }
            } else {
                // The no-more-data state is reset before the list is rebuilt, so a new refresh
                // allows load-more again.
                refreshLayout.resetNoMoreData();
                refreshLayout.finishRefresh();
                books.clear();
                bookIds.clear();
                if (items != null) {
                    for (KbInfo item : items) {
                        if (item != null && !TextUtils.isEmpty(item.getId()) && !bookIds.contains(item.getId())) {
                            bookIds.add(item.getId());
                            books.add(item);
                        }
                    }
                }
                bookAdapter.notifyDataSetChanged();
                // The Empty status is chosen from the filtered list, so a page made only of null
                // or id-less items still shows Empty.
                loadingLayout.setStatus(books.isEmpty() ? LoadingLayout.Empty : LoadingLayout.Success);
                // The count is taken after de-duplication, so a first page of 20 items that
                // contains 2 duplicates leaves 18 entries and turns load-more off.
                if (books.size() < 20) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            }
        }
    }

    @Override
    public void showRemoveResult(String msg) {
        hide(-1, "");
        // finishLoadMore(false) ends the load as failed. pageIndex steps back, never below 1, so
        // the next load-more asks for the same page again. For example, a failure while loading
        // page 3 sets pageIndex to 2, and the next ++pageIndex requests 3.
        if (refreshLayout.isLoading()) {
            refreshLayout.finishLoadMore(false);
            pageIndex = pageIndex > 1 ? pageIndex - 1 : 1;
        } else {
            refreshLayout.finishRefresh();
            // A failed refresh replaces the list view only when nothing is shown. The DATA_EMPTY
            // message gives the Empty status, any other message gives Error with that text. If
            // rows are already shown, they stay and the message appears as a toast.
            if (books.isEmpty()) {
                if ("com.fenvorix.spk.DATA_EMPTY".equals(msg)) {
                    loadingLayout.setStatus(LoadingLayout.Empty);
                } else {
                    loadingLayout.setStatus(LoadingLayout.Error);
                    loadingLayout.setErrorText(msg);
                }
            } else {
                showToast(msg);
            }
        }
    }

    @Override
    public void showFavoriteError(String msg) {
    }

    @Override
    public CollectionBookPresenter createPresenter() {
        return new CollectionBookPresenter(this);
    }

    public final void onRefresh(RefreshLayout layout) {
        // Resetting to 1 here means a later load-more starts again from page 2.
        pageIndex = 1;
        if (getPresenter() != null) {
            getPresenter().getCourseList(1);
        }
    }

    public final void onLoadMore(RefreshLayout layout) {
        // The pre-increment stores the new page number before the request, so showRemoveResult can
        // undo it on failure.
        getPresenter().getCourseList(++pageIndex);
    }

    @Override
    public void loadData() {
        super.loadData();
        bookRecycler = rootView.findViewById(R.id.recycler_view);
        loadingLayout = rootView.findViewById(R.id.loading_layout);
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        loadingLayout.setBackgroundResource(R.color.color_f7f5fa);
        refreshLayout.setBackgroundResource(R.color.bg_main);
        // Load-more stays off until the list is taller than the screen.
        refreshLayout.setEnableLoadMoreWhenContentNotFull(false);
        initRefreshListeners();
        initBookList();
        // autoRefresh fires the refresh listener, so the first page loads through onRefresh like a
        // manual pull.
        refreshLayout.autoRefresh();
    }

    public final void onReloadClicked(View view) {
        // refreshLayout is null until loadData has bound it.
        if (refreshLayout != null) {
            refreshLayout.autoRefresh();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_collection_book;
    }
}
