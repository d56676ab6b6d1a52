/*
 * Shows the poetry works of one category, taken from the launching intent. The presenter is asked
 * for that category's content and answers through onTypesLoaded or onLoadFailed, which switch the
 * loading layout between content, empty and error states and refill the shared typeList. Each
 * returned category becomes a row in an outer vertical list, holding a two-column grid of poem
 * titles. Tapping a poem opens its detail screen only for a logged-in user who is a VIP or has a
 * stored try counter above zero; otherwise it routes to the VIP or login screen. initData must
 * look up the views before the listener and recycler setup, because both use those fields.
 */
package com.fenvorix.spk.ui.aty;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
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
import com.fenvorix.spk.model.PoetBean;
import com.fenvorix.spk.model.PoetryBean;
import com.fenvorix.spk.model.PoetryTypeBean;
import com.fenvorix.spk.mvp.poetry.TypePoetrysPresenter;
import com.fenvorix.spk.utils.DensityUtils;
import com.fenvorix.spk.utils.IntentBundleBuilder;
import com.fenvorix.spk.utils.PrefsUtils;

import org.greenrobot.eventbus.Subscribe;

import poetry.TypePoetrysView;

import com.fenvorix.spk.widget.transform.GridSpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class WorksActivity extends BaseMvpActivity<TypePoetrysPresenter> implements TypePoetrysView {
    public RecyclerView recyclerView;
    public LoadingLayout loadingLayout;
    public SmartRefreshLayout refreshLayout;
    /**
     * Backing list of typeAdapter. It is only cleared and refilled in place, so the adapter keeps
     * seeing the same instance.
     */
    public List<PoetryTypeBean> typeList;
    public CommonAdapter<PoetryTypeBean> typeAdapter;
    /**
     * Category shown by this screen, set once in initData. Its id is the argument of every content
     * request.
     */
    public PoetryTypeBean poetryType;
    /**
     * One decoration object shared by the inner grid of every row: 2 columns, with 10 dp converted
     * to pixels for spacing.
     */
    public GridSpacingItemDecoration itemDecoration;

    @Override
    public void initListeners() {}

    /**
     * Pull-to-refresh and load-more are both switched off. A refresh can only start from the
     * loading layout's reload tap, which requests the content list directly.
     */
    private void initRefreshListeners() {
        //不可刷新加载
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);
        //下拉刷新
        refreshLayout.setOnRefreshListener(this::onRefresh);
        //点击重新加载
        loadingLayout.setOnReloadListener(this::onReload);
    }

    private void initRecycler() {
        // Created before any row binds, because convert removes and re-adds this same object on
        // each inner grid.
        itemDecoration = new GridSpacingItemDecoration(2, DensityUtils.dpToPx(10.0F), true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        typeList = new ArrayList<>();
        (typeAdapter = new CommonAdapter<PoetryTypeBean>(this, R.layout.item_spk_module, typeList) {
            @Override
            public void convert(ViewHolder holder, PoetryTypeBean poetryTypeBean, int position) {
                TextView tv_title = holder.getView(R.id.tv_title);
                RecyclerView rv_module = holder.getView(R.id.rv_module);
                LinearLayout ll_no_data = holder.getView(R.id.ll_no_data);
                tv_title.setText(poetryTypeBean.getName());
                // A row whose content list is null or empty only shows the no-data view, and no
                // inner adapter is built for it.
                if (poetryTypeBean.getContentList() == null || poetryTypeBean.getContentList().isEmpty()) {
                    ll_no_data.setVisibility(View.VISIBLE);
                } else {
                    ll_no_data.setVisibility(View.GONE);
                    rv_module.setLayoutManager(new GridLayoutManager(WorksActivity.this, 2));
                    // Removing before adding keeps a recycled row from holding the same decoration
                    // twice. addItemDecoration appends to the list, so a repeat add would apply
                    // the spacing twice.
                    rv_module.removeItemDecoration(itemDecoration);
                    rv_module.addItemDecoration(itemDecoration);
                    // A new adapter is built on every bind and wraps the category's own content
                    // list, so the grid shows the data current at bind time.
                    MultiItemTypeAdapter<PoetryBean> multiItemTypeAdapter = new CommonAdapter<PoetryBean>(WorksActivity.this, R.layout.item_spk_module_item, poetryTypeBean.getContentList()) {
                        @Override
                        public void convert(ViewHolder holder, PoetryBean poetryBean, int i) {
                            TextView tv_title = holder.getView(R.id.tv_title);
                            tv_title.setText(poetryBean.getTitle());
                        }
                    };
                    multiItemTypeAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, RecyclerView.ViewHolder viewHolder2, int position) {
                            //诗词具体展示
                            if (isLogin()) {
                                // The counter is read on each tap, so a value stored elsewhere
                                // takes effect on the next click.
                                int times = PrefsUtils.getInt2(WorksActivity.this, "POETRY_TRY_NUMB");
                                // Either condition is enough. A VIP with a counter of 0 still
                                // opens the poem, and so does a non-VIP whose counter is 3.
                                if ((App.getUserEntity() != null && App.getUserEntity().isVip()) || times > 0) {
                                    // position is the inner grid's index, so it points into the
                                    // same contentList the inner adapter was built from. The poem
                                    // id reaches the detail screen under poetry_des_id.
                                    launchActivityWithBundle(PoetryDesActivity.class, new IntentBundleBuilder().putString("poetry_des_id",
                                            poetryTypeBean.getContentList().get(position).getId()).getBundle());
                                } else {
                                    //跳转VIP
                                    gotoVip();
                                }
                            } else {
                                gotoLogin();
                            }
                        }

                        @Override
                        public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder2, int position) {
                            return false;
                        }
                    });
                    rv_module.setAdapter(multiItemTypeAdapter);
                }
            }
        }).setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder2, int i) {
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder2, int i) {
                return false;
            }
        });
        recyclerView.setAdapter(typeAdapter);
    }

    private void onRefresh(RefreshLayout refreshLayout) {
        if (getPresenter() != null) {
            // Reads poetryType, so this may only run after initData has set it. With no presenter,
            // no request is made.
            getPresenter().getContentList(poetryType.getId());
        }
    }

    private void onReload(View view) {
        // The tapped view is ignored, and a reload sends the same request as a refresh.
        if (refreshLayout != null) {
            onRefresh(refreshLayout);
        }
    }

    @Override
    public TypePoetrysPresenter createPresenter() {
        return new TypePoetrysPresenter(this);
    }

    @Override
    public void onTypesLoaded(BaseModel<List<PoetryTypeBean>> data) {
        // finishRefresh is called only when a refresh is in progress.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        }
        //数据回来
        loadingLayout.setStatus(0);
        typeList.clear();
        // Example: a response with 3 categories gives 3 rows, and each row shows its own grid or
        // the no-data view.
        typeList.addAll(data.getData());
        typeAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadFailed(String message) {
        try {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.finishRefresh();
            }
            //数据为空或请求失败
            if ("com.fenvorix.spk.DATA_EMPTY".equals(message)) {
                loadingLayout.setStatus(1);
            } else {
                loadingLayout.setStatus(2);
            }
            // Rows are cleared in both cases, so stale categories do not stay under the empty or
            // error view.
            typeList.clear();
            typeAdapter.notifyDataSetChanged();
        } catch (NullPointerException e) {
            Log.e("SPK_NAIN", "variable not attached");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_works;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        recyclerView = findViewById(R.id.rv_module);
        loadingLayout = findViewById(R.id.loadingLayout);
        refreshLayout = findViewById(R.id.refreshLayout);
        // The parcelable extra takes priority; the id and title string extras are only a fallback.
        poetryType = getIntent().getParcelableExtra("Poetry_Type_Bean");
        if (poetryType == null) {
            String typeIdWork = getIntent().getStringExtra("typeListPid");
            // An empty or missing id leaves poetryType null, which closes the screen below.
            if (!TextUtils.isEmpty(typeIdWork)) {
                poetryType = new PoetryTypeBean();
                poetryType.setId(typeIdWork);
                poetryType.setName(getIntent().getStringExtra("typeListTitle"));
            }
        }
        if (poetryType == null) {
            // Returns without setting up listeners or sending a request.
            finish();
        } else {
            //设置标题
            this.titleBar.setTitleMainText(poetryType.getName());
            initRefreshListeners();
            initRecycler();
            // The lists and adapter exist before the request is sent, so a quick callback finds
            // typeList and typeAdapter ready.
            if (getPresenter() != null) {
                //刷新
                getPresenter().getContentList(poetryType.getId());
            }
        }
    }

    @Subscribe
    public void onFinishEvent(PoetBean poetBean) {
        finish();
    }

}
