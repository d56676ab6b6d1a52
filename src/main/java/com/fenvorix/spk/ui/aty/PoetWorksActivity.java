/*
 * Shows a two-column grid of poem titles filtered by poet, poem type and form taken from the
 * launching Intent, loaded page by page through the presenter. initData reads the filters, binds
 * the views and listeners, then calls autoRefresh, which reaches refreshData for page 1. loadMore
 * asks for the next page until the list holds page.getCount() items. onPoemsLoaded replaces or
 * appends to the shared poetries list depending on whether the layout is refreshing or loading,
 * and onLoadError picks an empty state, an error page or a toast. Opening a poem needs a login and
 * either VIP status or a positive trial count.
 */
package com.fenvorix.spk.ui.aty;

import android.os.Bundle;
import android.text.TextUtils;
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
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.BasePage;
import com.fenvorix.spk.model.FormBean;
import com.fenvorix.spk.model.PoetBean;
import com.fenvorix.spk.model.PoetryBean;
import com.fenvorix.spk.model.PoetryTypeBean;
import com.fenvorix.spk.mvp.poetry.PoetrysPresenter;
import com.fenvorix.spk.utils.IntentBundleBuilder;
import com.fenvorix.spk.utils.DensityUtils;
import com.fenvorix.spk.utils.PrefsUtils;

import com.fenvorix.spk.widget.transform.GridSpacingItemDecoration;
import poetry.PoetWorksView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class PoetWorksActivity extends BaseMvpActivity<PoetrysPresenter> implements PoetWorksView {

    /**
     * The three filters: initData replaces a missing one with an empty bean, so later getId calls
     * have an object to work on.
     */
    public PoetBean poet;
    public PoetryTypeBean poetryType;
    public FormBean form;

    public LoadingLayout loadingLayout;
    public SmartRefreshLayout refreshLayout;
    public RecyclerView recyclerView;

    /**
     * Backing list of the adapter. It is cleared and refilled in place rather than replaced,
     * because the adapter holds this same object.
     */
    public List<PoetryBean> poetries;
    public CommonAdapter<PoetryBean> adapter;
    /**
     * Last page received, null until the first successful load; loadMore reads its count and page
     * number.
     */
    public BasePage<PoetryBean> page;

    /**
     * Pull-down, pull-up and the error page's reload button all end up calling the presenter,
     * since retry only triggers autoRefresh.
     */
    private void initRefreshListeners() {
        // 绑定下拉刷新相关监听器
        refreshLayout.setOnRefreshListener(this::refreshData);
        refreshLayout.setOnLoadMoreListener(this::loadMore);

        // 绑定加载失败相关监听器
        loadingLayout.setOnReloadListener(this::retry);
    }

    private void initRecyclerView() {
        // 设置布局管理器
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        // 添加分割线
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, DensityUtils.dpToPx(15.0F), true));

        poetries = new ArrayList<>();
        adapter = new CommonAdapter<PoetryBean>(this, R.layout.item_poetry, poetries) {
            @Override
            public void convert(ViewHolder holder, PoetryBean poetry, int position) {
                holder.<TextView>getView(R.id.item_poetry_title).setText(poetry.getTitle());
            }
        };
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                if (!isLogin()) {
                    gotoLogin();
                    return;
                }

                // Only read here: the poem opens when the user is VIP or the stored count is above
                // 0, otherwise the VIP screen is shown.
                int leftNum = PrefsUtils.getInt2(PoetWorksActivity.this, "POETRY_TRY_NUMB");
                if ((App.getUserEntity() != null && App.getUserEntity().isVip()) || leftNum > 0) {
                    // The clicked PoetryBean is posted on the default EventBus before the detail
                    // screen starts, and its id also travels in the bundle under "poetry_des_id".
                    EventBus.getDefault().post(poetries.get(position));
                    launchActivityWithBundle(PoetryDesActivity.class, new IntentBundleBuilder().putString("poetry_des_id", poetries.get(position).getId()).getBundle());
                }else {
                    gotoVip();
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void refreshData(RefreshLayout refreshLayout) {
        if (getPresenter() != null) {
            // Pull-down always asks for page 1, passing empty strings in the first and third
            // slots.
            getPresenter().getContentList("", poet.getId(), "", poetryType.getId(), form.getId(), 1);
        }
    }

    private void loadMore(RefreshLayout refreshLayout) {
        // Example: with count 45 and 40 items shown, page pageNo+1 is requested. With 40 of 40, no
        // page yet, or no presenter, the load-more spinner is just closed.
        if (page == null || page.getCount() <= poetries.size() || getPresenter() == null) {
            if (this.refreshLayout != null) {
                this.refreshLayout.finishLoadMore(true);
            }
            return;
        }

        getPresenter().getContentList("", poet.getId(), "", poetryType.getId(), form.getId(), page.getPageNo() + 1);
    }

    private void retry(View view) {
        // Reuses the pull-down path, so a retry restarts from page 1.
        if (refreshLayout != null) refreshLayout.autoRefresh();
    }

    @Override
    public void initListeners() {

    }

    @Override
    public PoetrysPresenter createPresenter() {
        return new PoetrysPresenter(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_poet_works;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        poet = (PoetBean) getIntent().getParcelableExtra("Poet_Bean");
        poetryType = (PoetryTypeBean) getIntent().getParcelableExtra("Poetry_Type_Bean");
        form = (FormBean) getIntent().getParcelableExtra("Form_Bean");

        // Each filter that is present sets the title in turn (poet, then type, then form), so the
        // last present one wins. With a poet and a form, the form name is shown.
        if (poet == null) {
            poet = new PoetBean();
        }else {
            titleBar.setTitleMainText(poet.getAuthorName());
        }

        // Fallback for launches that pass the type as plain strings. It is used only when the
        // parcelable is missing and "poemTypeId" is non-empty.
        if (poetryType == null) {
            String id = getIntent().getStringExtra("poemTypeId");
            if (!TextUtils.isEmpty(id)) {
                poetryType = new PoetryTypeBean();
                poetryType.setId(id);
                poetryType.setName(getIntent().getStringExtra("poemTypeTitle"));
            }
        }

        if (poetryType == null) {
            poetryType = new PoetryTypeBean();
        }else {
            titleBar.setTitleMainText(poetryType.getName());
        }

        if (form == null) {
            form = new FormBean();
        }else {
            titleBar.setTitleMainText(form.getName());
        }

        // With no id in any filter there is nothing to query, so the screen is closed.
        if (TextUtils.isEmpty(poet.getId()) && TextUtils.isEmpty(poetryType.getId()) && TextUtils.isEmpty(form.getId())) {
            finish();
        }

        recyclerView = findViewById(R.id.activity_poet_works_list);
        loadingLayout = findViewById(R.id.activity_poet_works_load_lay);
        refreshLayout = findViewById(R.id.activity_poet_works_refresh_lay);

        // Listeners must be bound before the autoRefresh below, since that call is what fires the
        // refresh listener and the first request.
        initRefreshListeners();

        initRecyclerView();

        refreshLayout.autoRefresh();
    }

    @Override
    public void onPoemsLoaded(BaseModel<BasePage<PoetryBean>> model) {
        try {
            // Stored first so loadMore can compare the total with the list size.
            page = model.getData();

            // Status 0 means success, per the codes noted in onLoadError. This brings the list
            // back after an earlier empty or error state.
            if (loadingLayout != null && loadingLayout.getStatus() != 0) {
                loadingLayout.setStatus(0);
            }

            // 此处处理是下拉刷新，还是上拉加载。
            if (refreshLayout.isRefreshing()) {
                refreshLayout.finishRefresh();

                poetries.clear();
                poetries.addAll(page.getList());
                adapter.notifyDataSetChanged();
            } else if (refreshLayout.isLoading()) {
                refreshLayout.finishLoadMore();

                poetries.addAll(page.getList());
                adapter.notifyDataSetChanged();
            } else {
                refreshLayout.finishRefresh();

                poetries.clear();
                poetries.addAll(page.getList());
                adapter.notifyDataSetChanged();
            }
        }catch (NullPointerException e) {
            Log.e("SPK_ZW", "variable not attached");
        }
    }

    @Override
    public void onLoadError(String msg) {
        try {
            // A failed pull-down clears the old items, so the checks below see an empty list and
            // show the empty or error page.
            if (refreshLayout.isRefreshing()) {
                refreshLayout.finishRefresh();

                poetries.clear();
                adapter.notifyDataSetChanged();
            }

            if (refreshLayout.isLoading()) {
                refreshLayout.finishLoadMore();
            }

            // 加载状态：0 成功，1 空数据，2 出错
            if ("com.fenvorix.spk.DATA_EMPTY".equals(msg)) {
                // 加载成功，但结果为空
                if (poetries == null || poetries.size() > 0) {
                    if (loadingLayout.getStatus() != 0) {
                        loadingLayout.setStatus(0);
                    }
                }else {
                    loadingLayout.setStatus(1);
                    loadingLayout.setEmptyText(getString(R.string.loading_load_load_empty_information));
                }
            }else {
                // 加载失败得根据列表是否有数据来定，有则Toast，没有则页面报错。
                if (poetries == null || poetries.size() > 0) {
                    showToast(msg);
                }else {
                    loadingLayout.setStatus(2);
                    loadingLayout.setErrorText(msg);
                }
            }
        } catch (NullPointerException e) {
            Log.e("SPK_ZW", "variable not attached");
        }
    }

    /**
     * Any PoetBean delivered through EventBus closes this screen, whatever its contents.
     */
    @Subscribe
    public void onFinishEvent(PoetBean bean) {
        finish();
    }
}
