/*
 * Shows the user's collected poems as two-column grid cards with pull-to-refresh and paging,
 * fetched through the presenter's getCollectList(page). loadData finds the views, wires the
 * refresh, load-more and reload listeners, builds the adapter over the shared items list, then
 * calls autoRefresh so onRefresh requests page 1. onPoemsLoaded and onLoadError check whether the
 * refresh layout is refreshing or loading to decide between replacing and appending items and
 * which indicator to finish. Tapping a card sends the user to login, then to the VIP page, and
 * opens the poem detail only for a logged-in VIP.
 */
package app.fragment;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.weavey.loading.lib.LoadingLayout;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.fenvorix.spk.App;
import com.fenvorix.spk.R;
import com.fenvorix.spk.base.PresenterFragment;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.BasePage;
import com.fenvorix.spk.model.PoetryBean;
import com.fenvorix.spk.mvp.poetry.PoetrysPresenter;
import com.fenvorix.spk.ui.aty.PoetryDesActivity;
import com.fenvorix.spk.utils.DensityUtils;
import com.fenvorix.spk.utils.IntentBundleBuilder;

import poetry.PoetWorksView;

import java.util.ArrayList;
import java.util.List;

import com.fenvorix.spk.widget.transform.GridSpacingItemDecoration;

public class PoetryCollectFragment extends PresenterFragment<PoetrysPresenter> implements PoetWorksView {

    private RecyclerView recyclerView;
    private LoadingLayout loadingLayout;
    private SmartRefreshLayout refreshLayout;
    private CommonAdapter<PoetryBean> adapter;
    /**
     * The same list instance the adapter renders; it is created inside initRecyclerView, so it is
     * null until loadData has run.
     */
    private List<PoetryBean> items;

    /**
     * Latest page returned by the presenter; its page number and total count decide whether
     * load-more asks for another page.
     */
    private BasePage<PoetryBean> collectPage;

    private void initRefreshListeners() {

        refreshLayout.setOnRefreshListener(this::onRefresh);
        refreshLayout.setOnLoadMoreListener(this::onLoadMore);
        loadingLayout.setOnReloadListener(this::onReload);
    }

    private void initRecyclerView() {

        GridLayoutManager layoutManager = new GridLayoutManager(getMContext(), 2);
        recyclerView.setLayoutManager(layoutManager);
        // The span count of 2 must match the GridLayoutManager above, and the 15dp gap is
        // converted to pixels first.
        GridSpacingItemDecoration spacingDecoration = new GridSpacingItemDecoration(2, DensityUtils.dpToPx(15), true);
        recyclerView.addItemDecoration(spacingDecoration);

        // Assigning items inside the constructor call makes the fragment and adapter share one
        // list, so clearing or adding to items plus notifyDataSetChanged updates the grid.
        adapter = new CommonAdapter<PoetryBean>(activity, R.layout.item_zw_coll, items = new ArrayList<>()) {

            @Override
            public void convert(ViewHolder holder, PoetryBean poetryBean, int position) {
                ((TextView) holder.getView(R.id.tv_title)).setText(poetryBean.getContentTitle());
            }
        };

        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {

                // Login is checked before VIP status, and a missing user entity counts as non-VIP.
                if (!isLogin()) {
                    gotoLogin();
                } else if (App.getUserEntity() == null || !App.getUserEntity().isVip()) {
                    gotoVip();
                } else {
                    // position indexes items directly, which is valid because the adapter displays
                    // that same list.
                    activity.launchActivityWithBundle(PoetryDesActivity.class, new IntentBundleBuilder().putString("poetry_des_id", items.get(position).getContentId()).getBundle());
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });

        recyclerView.setAdapter(adapter);
    }

    private void onRefresh(RefreshLayout refreshLayout) {

        if (getPresenter() != null) {
            getPresenter().getCollectList(1);
        }
    }

    private void onLoadMore(RefreshLayout refreshLayout) {

        // Another page is requested only while the server's count exceeds what is held; for
        // example count 25 with 20 items asks for pageNo + 1, while count 20 with 20 items
        // finishes the spinner at once. The field is used because the parameter shadows it.
        if (collectPage != null && collectPage.getCount() > items.size() && getPresenter() != null) {
            getPresenter().getCollectList(collectPage.getPageNo() + 1);
        } else if (this.refreshLayout != null) {
            this.refreshLayout.finishLoadMore(true);
        }
    }

    private void onReload(View view) {

        // Reload goes through autoRefresh, which fires onRefresh and so requests page 1.
        if (refreshLayout != null) {
            refreshLayout.autoRefresh();
        }
    }

    @Override
    public void loadData() {
        super.loadData();

        recyclerView = rootView.findViewById(R.id.recycler_view);
        loadingLayout = rootView.findViewById(R.id.loadingLayout);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);

        initRefreshListeners();
        initRecyclerView();

        // Must follow both init calls, since the refresh it triggers leads to onPoemsLoaded, which
        // uses items and adapter.
        refreshLayout.autoRefresh();
    }

    @Override
    public void onPoemsLoaded(BaseModel<BasePage<PoetryBean>> model) {
        try {
            this.collectPage = model.getData();
            // Any successful response returns the loading layout to status 0, the content state.
            if (loadingLayout != null && loadingLayout.getStatus() != 0) {
                loadingLayout.setStatus(0);
            }
            // A refresh replaces the list, a load-more appends, and a response arriving with
            // neither indicator active is treated like a refresh.
            if (refreshLayout.isRefreshing()) {
                refreshLayout.finishRefresh();
                items.clear();
                items.addAll(collectPage.getList());
                adapter.notifyDataSetChanged();
            } else if (refreshLayout.isLoading()) {
                refreshLayout.finishLoadMore();
                items.addAll(collectPage.getList());
                adapter.notifyDataSetChanged();
            } else {
                refreshLayout.finishRefresh();
                items.clear();
                items.addAll(collectPage.getList());
                adapter.notifyDataSetChanged();
            }
        } catch (NullPointerException e) {
            // Reached when a view or the page data is null, for example a response after the views
            // were released; the response is dropped.
            Log.e("SPK_ZW", "variable not attached");
        }
    }

    @Override
    public void onLoadError(String str) {
        try {
            // A failed refresh empties the list so the empty check below shows a full-screen
            // status instead of stale items.
            if (refreshLayout.isRefreshing()) {
                refreshLayout.finishRefresh();
                items.clear();
                adapter.notifyDataSetChanged();
            }
            if (refreshLayout.isLoading()) {
                refreshLayout.finishLoadMore();
            }

            // The empty-data marker shows status 1 with the empty text only when nothing is
            // listed; otherwise the existing items stay visible.
            if ("com.fenvorix.spk.DATA_EMPTY".equals(str)) {
                if (items != null && items.isEmpty()) {
                    loadingLayout.setStatus(1);
                    loadingLayout.setEmptyText(getString(R.string.no_date_of_compose));
                } else if (loadingLayout.getStatus() != 0) {
                    loadingLayout.setStatus(0);
                }
            } else {
                // Other errors take over the screen as status 2 only when the list is empty; with
                // items shown, a toast is used instead.
                if (items != null && items.isEmpty()) {
                    loadingLayout.setStatus(2);
                    loadingLayout.setErrorText(str);
                } else {
                    showToast(str);
                }
            }

        } catch (NullPointerException e) {
            Log.e("SPK_ZW", "variable not attached");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_poetry_collect;
    }

    @Override
    public PoetrysPresenter createPresenter() {
        return new PoetrysPresenter(this);
    }
}
