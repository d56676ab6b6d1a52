/*
 * Searches poets by name and shows the matches as avatar-and-name cells in a three-column grid,
 * with pull-to-refresh and paged load-more. Searches, refreshes and load-mores all call the
 * presenter's getPoetsList with an empty first argument, the trimmed keyword and a page number.
 * Replies come back through onPoetsSuccess or onPoetsError. Those callbacks read the refresh
 * layout's state to choose between replacing and appending to the shared items list, and they set
 * the loading layout's status. initData must run before anything else, because it binds the views
 * and builds the list and adapter.
 */
package com.fenvorix.spk.ui.aty;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aries.ui.view.radius.RadiusEditText;
import com.bumptech.glide.Glide;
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
import com.fenvorix.spk.model.CaodaiBean;
import com.fenvorix.spk.model.PoetBean;
import com.fenvorix.spk.mvp.poetry.ChaodaiPoetryPresenter;
import com.fenvorix.spk.utils.UrlUtils;
import com.fenvorix.spk.utils.IntentBundleBuilder;
import com.fenvorix.spk.utils.KeyboardHelper;
import com.fenvorix.spk.utils.PrefsUtils;
import com.fenvorix.spk.utils.DensityUtils;

import com.fenvorix.spk.widget.transform.GridSpacingItemDecoration;
import app.view.PoetsView;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历代诗人
 */
public class SearchPoetsActivity extends BaseMvpActivity<ChaodaiPoetryPresenter>
        implements PoetsView {

    public RadiusEditText searchInput;
    public RecyclerView recyclerView;
    public LoadingLayout loadingLayout;
    public SmartRefreshLayout refreshLayout;
    /**
     * Backing list given to the adapter and changed in place. Reassigning it after
     * initRecyclerView would leave the adapter on the old list.
     */
    public List<PoetBean> items;
    /**
     * Latest page from the presenter, or null before the first success. loadMoreData uses its
     * count and page number.
     */
    public BasePage<PoetBean> page;
    public CommonAdapter<PoetBean> adapter;


    /**
     * @return 输入的诗人名称
     */
    public final String getKeyword() {
        // Trimmed input. Blank text becomes an empty keyword, and this screen still sends it.
        return searchInput.getText().toString().trim();
    }

    @Override
    public void initListeners() {

    }

    /**
     * Must run after the views are found in initData, since it attaches listeners to the refresh
     * and loading layouts.
     */
    private void setListeners() {
        refreshLayout.setOnRefreshListener((refreshLayout) ->
                onRefresh(refreshLayout));
        refreshLayout.setOnLoadMoreListener(refreshLayout ->
                loadMoreData(refreshLayout));

        loadingLayout.setOnReloadListener(v -> retryLoad(v));
    }


    /**
     * 初始化列表
     */
    private void initRecyclerView() {
        // Three columns. The decoration's span count must match, and it adds 13dp spacing.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, DensityUtils.dpToPx(13.0F)
                , true));

        items = new ArrayList<>();
        adapter = new CommonAdapter<PoetBean>(this,
                R.layout.item_chaodai,
                items) {
            @Override
            public void convert(ViewHolder holder, PoetBean poetBean, int position) {
                ImageView headerImg = holder.getView(R.id.head_img);
                TextView title = holder.getView(R.id.header_name);
                // The stored image path is converted to an absolute URL. A grey colour shows while
                // loading, get_picture shows on failure, and dontAnimate skips Glide's default
                // transition.
                Glide.with(mContext).load(UrlUtils.toAbsoluteUrl(poetBean.getHeandImg()))
                        .error(R.mipmap.get_picture)
                        .placeholder(R.color.mj_color_ff999999)
                        .dontAnimate()
                        .into(headerImg);
                title.setText(poetBean.getAuthorName());
            }
        };
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder,
                                    int position) {
                // A login is required. A user who is not VIP, or has no user entity, is sent to
                // the VIP page when the stored POETRY_TRY_NUMB value is 0 or below. A value of 2,
                // for example, lets the click through.
                if (isLogin()) {

                    int tryNum = PrefsUtils.getInt2(SearchPoetsActivity.this, "POETRY_TRY_NUMB");


                    if ((App.getUserEntity() == null || !App.getUserEntity().isVip()) && tryNum <= 0) {
                        gotoVip();
                        return;
                    }

                    // Hands the whole PoetBean as a parcelable under Poet_Bean, not just an id.
                    launchActivityWithBundle(PoetDesActivity.class, new IntentBundleBuilder()
                            .putParcelable("Poet_Bean", items.get(position)).getBundle());
                } else {
                    gotoLogin();
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder,
                                           int position) {
                return false;
            }
        });
        recyclerView.setAdapter(adapter);
    }


    /**
     * 下拉更新
     */
    private void onRefresh(RefreshLayout refreshLayout) {
        if (getPresenter() != null) {
            // Page 1, with the keyword as the second argument and an empty first argument. The
            // reply arrives during refreshing, so the list is replaced.
            getPresenter().getPoetsList("", getKeyword(), 1);
        }
    }

    private void loadMoreData(RefreshLayout refreshLayout) {
        // Asks for page pageNo + 1 only while the total count is larger than the number of items
        // shown. With 30 of 50, page 2 follows page 1. With 50 of 50, or no page yet, the spinner
        // just closes.
        if (page != null && page.getCount() > items.size() && getPresenter() != null) {
            getPresenter().getPoetsList("", getKeyword(), page.getPageNo() + 1);
        } else {
            if (this.refreshLayout != null) {
                this.refreshLayout.finishLoadMore(true);
            }
        }


    }


    @Override
    public ChaodaiPoetryPresenter createPresenter() {
        return new ChaodaiPoetryPresenter(this);
    }


    @Override
    public int getLayoutId() {
        // Uses the same layout as the poem search, so initData changes only the input hint.
        return R.layout.aty_search_poetry;
    }

    @Override
    public void onPoetsSuccess(BaseModel<BasePage<PoetBean>> resultModel) {
        try {
            // Stored before the merge so that load-more uses the newest count and page number. A
            // null page makes addAll throw, and the catch only logs it.
            this.page = resultModel.getData();
            if (loadingLayout != null && loadingLayout.getStatus() != 0) {
                loadingLayout.setStatus(0);
            }

            // A pull-down replaces the list, a load-more appends to it, and a search sent with
            // neither state active also replaces it.
            if (refreshLayout.isRefreshing()) {
                // 结束刷新
                refreshLayout.finishRefresh();
                items.clear();
                items.addAll(page.getList());
                adapter.notifyDataSetChanged();
            } else {
                if (refreshLayout.isLoading()) {
                    refreshLayout.finishLoadMore();

                    items.addAll(page.getList());
                    adapter.notifyDataSetChanged();
                } else {
                    // 结束刷新
                    refreshLayout.finishRefresh();
                    items.clear();
                    items.addAll(page.getList());
                    adapter.notifyDataSetChanged();
                }
            }

        } catch (NullPointerException e) {
            Log.e("SPK_ZW", "variable not attached");
        }
    }

    /**
     * This screen shows no list of this type, so the callback does nothing.
     */
    @Override
    public void onCaodaiListSuccess(BaseModel<List<CaodaiBean>> resultModel) {

    }

    @Override
    public void onPoetsError(String message) {
        try {
            // Not loading means a refresh or a search failed. The list is emptied so the checks
            // below pick the empty or error view.
            if (!refreshLayout.isLoading()) {
                // 结束刷新
                refreshLayout.finishRefresh();
                // Clearing before the checks below makes a failed or empty refresh or search always show the
                // empty or error view rather than a toast.
                items.clear();
                adapter.notifyDataSetChanged();

            }
            // A failed load-more keeps existing items, so a real error only produces a toast.
            if (refreshLayout.isLoading()) {
                refreshLayout.finishLoadMore();
            }

            // This marker message means "no results" and is shown as the empty view, not as an
            // error text.
            if ("com.fenvorix.spk.DATA_EMPTY".equals(message)) {
                // A list size is never negative, so <= 0 behaves like == 0.
                if (items != null && items.size() <= 0) {
                    // 1：空数据状态
                    loadingLayout.setStatus(1);
                    loadingLayout.setEmptyText(getString(R.string.emptyText));
                } else {
                    // 0：正常显示内容
                    if (loadingLayout.getStatus() != 0) {
                        loadingLayout.setStatus(0);
                    }
                }

            } else {
                if (items != null && items.size() <= 0) {
                    // 2：错误状态
                    loadingLayout.setStatus(2);
                    loadingLayout.setErrorText(message);
                } else {
                    showToast(message);
                }
            }
        } catch (NullPointerException e) {
            // A callback reaching this screen while a view or the list is null ends here, logged
            // only.
            Log.e("SPK_ZW", "variable not attached");
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        searchInput = findViewById(R.id.et_search);
        recyclerView = findViewById(R.id.rv_poetrys);
        loadingLayout = findViewById(R.id.loadLayout);
        refreshLayout = findViewById(R.id.refreshLayout);

        // Only the hint differs from the shared layout, asking for a poet name.
        searchInput.setHint(R.string.input_poets_key);

        setListeners();
        initRecyclerView();
        //设置输入法回车键样式为搜索
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        //处理输入法回车键点击事件
        searchInput.setOnEditorActionListener((v, actionId, event) -> {
            // There is no empty-keyword check here, so a blank input is sent as an empty keyword
            // for page 1.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                //隐藏键盘
                InputMethodManager imm = (InputMethodManager) searchInput.getContext()
                        .getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                if (getPresenter() != null) {
                    getPresenter().getPoetsList("", getKeyword(), 1);
                }
                return true;
            }
            return false;
        });
        //弹出输入法
        KeyboardHelper.showKeyboard(searchInput);

        // The button mirrors the keyboard search, hiding the keyboard and requesting page 1 with
        // the current keyword.
        findViewById(R.id.tv_search)
                .setOnClickListener(v -> {
                    //隐藏键盘
                    InputMethodManager imm = (InputMethodManager) searchInput.getContext()
                            .getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    if (getPresenter() != null) {
                        getPresenter().getPoetsList("", getKeyword(), 1);
                    }
                });
    }

    /**
     * Left empty. Load failures are handled in onPoetsError.
     */
    @Override
    public void showRefreshError(String msg) {

    }

    /**
     * autoRefresh plays the refresh animation and fires the refresh listener, so a reload goes
     * through onRefresh and asks for page 1.
     */
    private void retryLoad(View v) {
        if (refreshLayout != null) {
            refreshLayout.autoRefresh();
        }
    }

}
