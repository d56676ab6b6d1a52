/*
 * Shows a horizontal row of dynasties above a three-column grid of poets, fed through
 * ChaodaiPoetryPresenter, which answers through the PoetsView callbacks. loadData wires the views
 * and asks for dynasties; onDynastiesLoaded selects the first one and starts a refresh, whose
 * listener requests page 1 of that dynasty's poets. Load-more asks for the next page while the
 * server's total exceeds what is loaded. Each result is routed by the refresh layout's state: a
 * refresh replaces the grid, a load-more appends to it. Tapping a poet needs a login and then
 * either VIP status or a positive trial count.
 */
package com.fenvorix.spk.ui.frag;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aries.ui.view.radius.RadiusLinearLayout;
import com.aries.ui.view.radius.RadiusTextView;
import com.bumptech.glide.Glide;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.umeng.analytics.MobclickAgent;
import com.weavey.loading.lib.LoadingLayout;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.fenvorix.spk.App;
import com.fenvorix.spk.R;
import com.fenvorix.spk.base.BaseMvpFragment;
import com.fenvorix.spk.login_mobile.LoginByPhoneActivity;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.BasePage;
import com.fenvorix.spk.model.CaodaiBean;
import com.fenvorix.spk.model.PoetBean;
import com.fenvorix.spk.mvp.poetry.ChaodaiPoetryPresenter;
import com.fenvorix.spk.ui.aty.PoetDesActivity;
import com.fenvorix.spk.ui.aty.SearchPoetsActivity;
import com.fenvorix.spk.utils.DensityUtils;
import com.fenvorix.spk.utils.ImageUrlUtils;
import com.fenvorix.spk.utils.BundleBuilder;
import com.fenvorix.spk.utils.SpUtils;
import com.fenvorix.spk.widget.transform.GridSpacingItemDecoration;

import contract.PoetsView;

import java.util.ArrayList;
import java.util.List;

public class PoetsPoetryFragment extends BaseMvpFragment<ChaodaiPoetryPresenter> implements PoetsView {

    public RadiusLinearLayout searchLayout;
    public RecyclerView dynastyRecycler;
    public RecyclerView poetRecycler;
    public LoadingLayout loadingLayout;
    public SmartRefreshLayout refreshLayout;

    public CommonAdapter<CaodaiBean> dynastyAdapter;
    public CommonAdapter<PoetBean> poetAdapter;

    public List<CaodaiBean> dynasties;
    public List<PoetBean> poets;
    /**
     * Null until the dynasty list arrives; convert compares each chip's name against it to mark
     * the selected one.
     */
    public CaodaiBean selectedDynasty;
    /**
     * Last page received: its total count and page number decide whether load-more fetches another
     * page.
     */
    public BasePage<PoetBean> currentPage;

    @Override
    public int getLayoutId() {
        return R.layout.poet_poetry_min;
    }

    @Override
    public void loadData() {
        // Views must be found before the setup calls, which all use these fields.
        findViews();
        setupRefresh();
        setupDynastyList();
        setupPoetList();
        searchLayout.setFocusable(true);
        searchLayout.setFocusableInTouchMode(true);

        if (getPresenter() != null) {
            getPresenter().getCaodaiList();
        }
    }

    private void findViews() {
        searchLayout = rootView.findViewById(R.id.search_layout);
        dynastyRecycler = rootView.findViewById(R.id.dynasty_recycler);
        poetRecycler = rootView.findViewById(R.id.poet_recycler);
        loadingLayout = rootView.findViewById(R.id.loading_group);
        refreshLayout = rootView.findViewById(R.id.refresh_group);

        searchLayout.setOnClickListener(this::openSearch);
    }

    private void setupRefresh() {
        // Blocking the content while a refresh or load runs keeps taps off a list that is about to
        // be cleared or extended.
        refreshLayout.setDisableContentWhenRefresh(true);
        refreshLayout.setDisableContentWhenLoading(true);
        refreshLayout.setOnRefreshListener(this::onRefreshPoets);
        refreshLayout.setOnLoadMoreListener(this::onLoadMorePoets);
        loadingLayout.setOnReloadListener(this::retryLoad);
    }

    public final void setupDynastyList() {
        dynastyRecycler.setVisibility(View.VISIBLE);
        dynastyRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        dynasties = new ArrayList<>();
        dynastyAdapter = new CommonAdapter<CaodaiBean>(getContext(), R.layout.dynasty_item_min, dynasties) {
            @Override
            public void convert(ViewHolder holder, CaodaiBean item, int position) {
                RadiusTextView dynastyText = holder.getView(R.id.dynasty_item_text);
                dynastyText.setText(item.getName());
                // Selection is matched by name, so dynasties sharing a name would all show as
                // selected.
                dynastyText.setSelected(selectedDynasty.getName().equals(item.getName()));
            }
        };
        dynastyAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Changing dynasty redraws the chips, and autoRefresh fires onRefreshPoets, which
                // reloads page 1 for the new selection.
                selectedDynasty = dynasties.get(position);
                dynastyAdapter.notifyDataSetChanged();
                refreshLayout.autoRefresh();
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        dynastyRecycler.setAdapter(dynastyAdapter);
    }

    private void setupPoetList() {
        // Three columns with 13dp gaps; the true flag also spaces the outer edges.
        poetRecycler.setLayoutManager(new GridLayoutManager(getContext(), 3));
        poetRecycler.addItemDecoration(new GridSpacingItemDecoration(3,
                DensityUtils.dp2px(13f), true));
        poets = new ArrayList<>();
        poetAdapter = new CommonAdapter<PoetBean>(getContext(), R.layout.person_item_min, poets) {
            @Override
            public void convert(ViewHolder holder, PoetBean item, int position) {
                ImageView image = holder.getView(R.id.person_item_image);
                TextView text = holder.getView(R.id.person_item_text);
                Glide.with(mContext)
                        .j(ImageUrlUtils.getImageUrl(item.getHeandImg()))
                        .j(2131755185)
                        .Y(R.color.gray_3)
                        .h().C0(image);
                text.setText(item.getAuthorName());
            }
        };
        poetAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                if (!isLogin()) {
                    LoginByPhoneActivity.start(activity);
                    return;
                }
                // The trial count is only read here, never changed.
                int tryNumber = SpUtils.getInt(activity, "POETRY_TRY_NUMB");
                // && binds tighter than ||, so this reads (user non-null and VIP) or trials > 0. A
                // non-VIP with 2 trials opens the poet, a VIP with 0 trials also opens, and a
                // logged-in non-VIP with 0 trials goes to gotoVip.
                if (App.getUser() != null && App.getUser().isVip() || tryNumber > 0) {
                    activity.launchWithBundle(PoetDesActivity.class, new BundleBuilder()
                            .putParcelable("Poet_Bean", poets.get(position))
                            .build());
                    return;
                }
                gotoVip();
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        poetRecycler.setAdapter(poetAdapter);
    }

    private void openSearch(View view) {
        activity.launch(SearchPoetsActivity.class);
    }

    private void onRefreshPoets(RefreshLayout refreshLayout) {
        if (getPresenter() != null) {
            // With no dynasty chosen yet, the spinner ends at once and the dynasty list is
            // requested again; its callback then starts a new refresh.
            if (selectedDynasty == null) {
                refreshLayout.finishRefresh();
                getPresenter().getCaodaiList();
                return;
            }
            // Refresh always restarts at page 1 with an empty second argument.
            getPresenter().getPoetsList(selectedDynasty.getId(), "", 1);
        }
    }

    private void onLoadMorePoets(RefreshLayout refreshLayout) {
        // Example: with a count of 45 and 30 poets loaded, page pageNo+1 is requested; at 45
        // loaded, load-more simply finishes. The parameter shadows the field, hence
        // this.refreshLayout below.
        if (currentPage != null
                && currentPage.getCount() > poets.size()
                && getPresenter() != null) {
            getPresenter().getPoetsList(selectedDynasty.getId(), "", currentPage.getPageNo() + 1);
        } else {
            if (this.refreshLayout != null) {
                this.refreshLayout.finishLoadMore(true);
            }
        }
    }

    public final void retryLoad(View view) {
        if (refreshLayout != null) {
            refreshLayout.autoRefresh();
        }
    }

    @Override
    public ChaodaiPoetryPresenter createPresenter() {
        return new ChaodaiPoetryPresenter(this);
    }

    @Override
    public void onPoetsLoaded(BaseModel<BasePage<PoetBean>> model) {
        try {
            // A null page makes getList throw below, which the NullPointerException catch absorbs.
            currentPage = model.getData();
            if (loadingLayout != null && loadingLayout.getStatus() != LoadingLayout.Success) {
                loadingLayout.setStatus(LoadingLayout.Success);
            }
            if (refreshLayout.isRefreshing()) {
                refreshLayout.finishRefresh();
                poets.clear();
                poets.addAll(currentPage.getList());
                poetRecycler.scrollToPosition(0);
                poetAdapter.notifyDataSetChanged();
            } else if (refreshLayout.isLoading()) {
                refreshLayout.finishLoadMore();
                poets.addAll(currentPage.getList());
                poetAdapter.notifyDataSetChanged();
            } else {
                // Neither refreshing nor loading, such as a reply arriving after the spinner
                // stopped, is treated as a fresh first page.
                refreshLayout.finishRefresh();
                poets.clear();
                poets.addAll(currentPage.getList());
                poetRecycler.scrollToPosition(0);
                poetAdapter.notifyDataSetChanged();
            }
        } catch (NullPointerException e) {
            Log.e("SPK_ZW", "variable not attached");
        }
    }

    @Override
    public void onPoetsLoadFailed(String message) {
        try {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.finishRefresh();
            }
            if (refreshLayout.isLoading()) {
                // false marks the load-more as failed so the footer shows a failure state.
                refreshLayout.finishLoadMore(false);
            }
            loadingLayout.setStatus(LoadingLayout.Error);
        } catch (NullPointerException e) {
            Log.e("SPK_NAIN", "variable not attached");
        }
    }

    @Override
    public void onPoetsLoadError(String message) {
        try {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.finishRefresh();
                // A failed refresh empties the grid first, so the checks below see zero poets and
                // show a full-page state.
                poets.clear();
                poetAdapter.notifyDataSetChanged();
            }
            if (refreshLayout.isLoading()) {
                refreshLayout.finishLoadMore();
            }
            // The DATA_EMPTY message shows the empty page only when nothing is listed; with poets
            // already shown it just keeps them.
            if ("com.fenvorix.spk.DATA_EMPTY".equals(message)) {
                if (poets != null && poets.size() <= 0) {
                    loadingLayout.setStatus(LoadingLayout.Empty);
                    loadingLayout.setEmptyText("未找到相关内容！");
                } else {
                    if (loadingLayout.getStatus() != LoadingLayout.Success) {
                        loadingLayout.setStatus(LoadingLayout.Success);
                    }
                }
            } else {
                // Other errors show the error page when the grid is empty, otherwise only a toast,
                // so loaded poets stay visible.
                if (poets != null && poets.size() <= 0) {
                    loadingLayout.setStatus(LoadingLayout.Error);
                    loadingLayout.setErrorText(message);
                } else {
                    showToast(message);
                }
            }
        } catch (NullPointerException e) {
            Log.e("SPK_ZW", "variable not attached");
        }
    }

    @Override
    public void onDynastiesLoaded(BaseModel<List<CaodaiBean>> model) {
        try {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.finishRefresh();
            }
            loadingLayout.setStatus(LoadingLayout.Success);
            dynasties.clear();
            dynasties.addAll(model.getData());
            dynastyAdapter.notifyDataSetChanged();
            // Picking the first dynasty and calling autoRefresh sends the first poet request
            // through onRefreshPoets.
            selectedDynasty = dynasties.get(0);
            refreshLayout.autoRefresh();
        } catch (NullPointerException e) {
            Log.e("SPK_NAIN", "variable not attached");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onPageStart in onResume so the analytics page time covers only the visible
        // period.
        MobclickAgent.onPageEnd("PoetsPoetryFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("PoetsPoetryFragment");
    }
}
