/*
 * Shows the user's collected poems in a two-column grid with pull-to-refresh and paged load-more.
 * Refresh, load-more and reload from the loading layout all end in the presenter's getCollectList.
 * The presenter answers through onPoemsLoaded or onLoadError, which end whichever gesture is
 * running and then replace or append to poetryList. page keeps the last returned page and decides
 * whether load-more asks for page getPageNo() + 1. Tapping a poem opens its detail only for a
 * logged-in VIP user; otherwise it leads to login or to the VIP page.
 */
package com.fenvorix.spk.ui.aty;

import android.os.Bundle;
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
import com.fenvorix.spk.base.BaseMvpActivity;
import com.fenvorix.spk.login_mobile.LoginByPhoneActivity;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.BasePage;
import com.fenvorix.spk.model.PoetryBean;
import com.fenvorix.spk.mvp.poetry.PoetrysPresenter;
import com.fenvorix.spk.utils.IntentBundleBuilder;
import com.fenvorix.spk.utils.DensityUtils;
import com.fenvorix.spk.widget.transform.GridSpacingItemDecoration;

import poetry.PoetWorksView;

import java.util.ArrayList;
import java.util.List;

public class CollectionPoetrysActivity extends BaseMvpActivity<PoetrysPresenter> implements PoetWorksView {

    public RecyclerView recyclerView;
    public LoadingLayout loadingLayout;
    public SmartRefreshLayout refreshLayout;
    public CommonAdapter<PoetryBean> adapter;
    /**
     * Backing list shared with the adapter; it is cleared and refilled in place, so the adapter
     * keeps the same reference.
     */
    public List<PoetryBean> poetryList;
    /**
     * Stays null until the first successful load, and while it is null load-more ends without a
     * request.
     */
    public BasePage<PoetryBean> page;

    @Override
    public int getLayoutId() {
        return R.layout.activity_collect_poetrys;
    }

    @Override
    public PoetrysPresenter createPresenter() {
        return new PoetrysPresenter(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        recyclerView = findViewById(R.id.rv_poetrys);
        loadingLayout = findViewById(R.id.loading);
        refreshLayout =  findViewById(R.id.refresh_layout);
        initRefreshListeners();
        initRecyclerView();
        titleBar.setTitleMainText("收藏");
        // autoRefresh fires onRefresh, so the first page loads through the same path as a pull.
        refreshLayout.autoRefresh();
    }

    @Override
    public void initListeners() {

    }

    private void initRefreshListeners() {
        refreshLayout.setOnRefreshListener(this::onRefresh);
        refreshLayout.setOnLoadMoreListener(this::onLoadMore);
        loadingLayout.setOnReloadListener(this::onReload);
    }

    private void initRecyclerView() {
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, DensityUtils.dpToPx(15.0F), true));
        poetryList = new ArrayList<>();
        adapter = new CommonAdapter<PoetryBean>(this, R.layout.poetry_item_view, poetryList) {
            @Override
            public void convert(ViewHolder viewHolder, PoetryBean item, int position) {
                TextView nameView = viewHolder.getView(R.id.tv_name);
                nameView.setText(item.getContentTitle());
            }
        };
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                // Login is checked before VIP, and a null user info counts as not VIP.
                if(!isLogin()){
                    LoginByPhoneActivity.start(CollectionPoetrysActivity.this);
                }else if (App.getUserInfo() == null || !App.getUserInfo().isVip()) {
                    gotoVip();
                } else {
                    // The detail screen receives the poem's content id under the key
                    // poetry_des_id.
                    launchActivityWithBundle(PoetryDesActivity.class, new IntentBundleBuilder()
                            .put("poetry_des_id", poetryList.get(position).getContentId())
                            .build());
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                return false;
            }
        });
        recyclerView.setAdapter(adapter);
    }
    private void onRefresh(RefreshLayout refreshLayout) {
        if (getPresenter() != null) {
            // A refresh always restarts from page 1, and onPoemsLoaded then replaces the list.
            getPresenter().getCollectList(1);
        }
    }

    private void onLoadMore(RefreshLayout refreshLayout) {
        // More pages remain while the server's total count exceeds the items held: count 25 with
        // 20 loaded on page 2 requests page 3. Otherwise the load-more spinner is ended at once as
        // a success.
        if (page != null && page.getCount() > poetryList.size() && getPresenter() != null) {
            getPresenter().getCollectList(page.getPageNo() + 1);
        }else if (this.refreshLayout != null) {
        this.refreshLayout.finishLoadMore(true);}
    }

    private void onReload(View view) {
        // Reload after an error goes back through the refresh path.
        if (refreshLayout != null) {
            refreshLayout.autoRefresh();
        }
    }

    @Override
    public void onLoadError(String msg) {
        // NullPointerException is caught so that a reply arriving while views or lists are unset
        // only logs.
        try {
            // A failed refresh empties the list, so stale items are not left on screen under the
            // error state.
            if (refreshLayout.isRefreshing()) {
                refreshLayout.finishRefresh();
                poetryList.clear();
                adapter.notifyDataSetChanged();
            }
            if (refreshLayout.isLoading()) refreshLayout.finishLoadMore();
            // For DATA_EMPTY, an empty list gets status 1 with the empty text; if items are still
            // held, they stay shown and the status returns to 0.
            if ("com.fenvorix.spk.DATA_EMPTY".equals(msg)) {
                if (poetryList != null && poetryList.size() <= 0) {
                    loadingLayout.setStatus(1);
                    loadingLayout.setEmptyText("你还没有收藏作品！");
                } else {
                    if (loadingLayout.getStatus() != 0) {
                        loadingLayout.setStatus(0);
                    }
                }
            } else {
                // Other errors show status 2 with the message when nothing is listed, but only a
                // toast when items are already on screen.
                if (poetryList != null && poetryList.size() <= 0) {
                    loadingLayout.setStatus(2);
                    loadingLayout.setErrorText(msg);
                } else showToast(msg);
            }
        }catch (NullPointerException e){
            Log.e("SPK_ZW", "variable not attached");
        }
    }

    @Override
    public void onPoemsLoaded(BaseModel<BasePage<PoetryBean>> result) {
        try {
            // Stored before branching, so the next load-more compares against the newest count and
            // page number.
            page = result.getData();
            if (loadingLayout != null && loadingLayout.getStatus() != 0)
                loadingLayout.setStatus(0);
            // The running gesture picks the action: a refresh replaces, a load-more appends, and a
            // reply with neither running still replaces the list.
            if (refreshLayout.isRefreshing()) {
                refreshLayout.finishRefresh();
                poetryList.clear();
                poetryList.addAll(page.getList());
                adapter.notifyDataSetChanged();
            } else if (refreshLayout.isLoading()) {
                refreshLayout.finishLoadMore();
                poetryList.addAll(page.getList());
                adapter.notifyDataSetChanged();
            } else {
                refreshLayout.finishRefresh();
                poetryList.clear();
                poetryList.addAll(page.getList());
                adapter.notifyDataSetChanged();
            }
        }catch (NullPointerException e){
            Log.e("SPK_ZW", "variable not attached");
        }
    }


}
