/*
 * Lets the user search poems by keyword and shows the matching titles in a two-column grid, with
 * pull-to-refresh and paged load-more. Every search, refresh or load-more asks the presenter's
 * getContentList for one page, using the trimmed keyword and a page number. Replies come back
 * through onPoemsLoaded or onLoadError. Those callbacks read the refresh layout's current state to
 * decide whether to replace or append to the shared items list, and they set the loading layout's
 * status. initData must run first, because it binds the views and builds the list and adapter that
 * every other method reads.
 */
package com.fenvorix.spk.ui.aty;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aries.ui.view.radius.RadiusEditText;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.umeng.analytics.MobclickAgent;
import com.weavey.loading.lib.LoadingLayout;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.fenvorix.spk.App;
import com.fenvorix.spk.R;
import com.fenvorix.spk.base.BaseMvpActivity;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.BasePage;
import com.fenvorix.spk.model.PoetryBean;
import com.fenvorix.spk.mvp.poetry.PoetrysPresenter;
import com.fenvorix.spk.utils.IntentBundleBuilder;
import com.fenvorix.spk.utils.KeyboardHelper;
import com.fenvorix.spk.utils.PrefsUtils;
import com.fenvorix.spk.utils.DensityUtils;

import com.fenvorix.spk.widget.transform.GridSpacingItemDecoration;
import toast.ToastUtils;
import poetry.PoetWorksView;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索诗词
 */
public class SearchPoetryActivity extends BaseMvpActivity<PoetrysPresenter>
        implements PoetWorksView {

    public RadiusEditText searchInput;
    public RecyclerView recyclerView;
    public LoadingLayout loadingLayout;
    public SmartRefreshLayout refreshLayout;
    /**
     * Backing list given to the adapter. It is changed in place and then followed by
     * notifyDataSetChanged, so reassigning it after initRecyclerView would leave the adapter
     * showing the old list.
     */
    public List<PoetryBean> items;
    /**
     * Last page returned by the presenter, or null until the first success. loadMoreData reads its
     * total count and page number to work out the next request.
     */
    public BasePage<PoetryBean> page;
    public CommonAdapter<PoetryBean> adapter;

    /**
     * @return 输入的搜索关键字
     */
    private String getKeyword() {
        // The text is trimmed, so input made only of spaces gives an empty keyword, which both
        // search actions reject before querying.
        return searchInput.getText().toString().trim();
    }

    /**
     * Left empty because listeners are attached in setListeners, which initData calls once the
     * views are bound.
     */
    @Override
    public void initListeners() {

    }

    /**
     * Links pull-down to onRefresh, pull-up to loadMoreData and the loading layout's reload action
     * to retryLoad. The views must already be found, so initData calls this after its findViewById
     * calls.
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
        // Two columns. The decoration takes the same span count plus 15dp spacing, so the two
        // numbers must change together.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, DensityUtils.dpToPx(15.0F),
                true));

        items = new ArrayList<>();
        adapter = new CommonAdapter<PoetryBean>(this,
                R.layout.item_poetrys,
                items) {
            @Override
            public void convert(ViewHolder holder, PoetryBean poetryBean, int position) {
                TextView title = holder.getView(R.id.title);
                title.setText(poetryBean.getTitle());
            }
        };
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder,
                                    int position) {
                // Opening a poem requires a login. A logged-in user who is not VIP, or has no user
                // entity, is sent to the VIP page once the stored POETRY_TRY_NUMB value is zero or
                // below. For example, a stored 3 lets the user through and a stored 0 does not.
                if (isLogin()) {

                    int tryNum = PrefsUtils.getInt2(SearchPoetryActivity.this, "POETRY_TRY_NUMB");


                    if ((App.getUserEntity() == null || !App.getUserEntity().isVip()) && tryNum <= 0) {
                        gotoVip();
                        return;
                    }

                    // Passes only the clicked poem's id, under poetry_des_id, taken from items at
                    // the clicked position.
                    launchActivityWithBundle(PoetryDesActivity.class, new IntentBundleBuilder()
                            .putString("poetry_des_id", items.get(position).getId()).getBundle());
                } else {
                    gotoLogin();
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder,
                                           int position) {
                // Returning false leaves long presses unhandled.
                return false;
            }
        });
        recyclerView.setAdapter(adapter);
    }


    /**
     * 下拉更新
     */
    private void onRefresh(RefreshLayout refreshLayout) {
        // Always requests page 1 with the current keyword and the four other arguments empty. The
        // reply arrives while the layout is refreshing, so onPoemsLoaded replaces the list.
        if (getPresenter() != null) {
            getPresenter().getContentList(getKeyword(), "", "", "",
                    "", 1);
        }
    }

    private void loadMoreData(RefreshLayout refreshLayout) {
        // Fetches the next page only while the server total is larger than what is shown. With a
        // count of 45 and 40 items, page pageNo + 1 is requested. With 45 of 45, or before any
        // page has arrived, the load-more spinner is simply closed.
        if (page != null && page.getCount() > items.size() && getPresenter() != null) {
            getPresenter().getContentList(getKeyword(), "", "", "",
                    "", page.getPageNo() + 1);
        } else {
            if (this.refreshLayout != null) {
                this.refreshLayout.finishLoadMore(true);
            }
        }

    }


    @Override
    public PoetrysPresenter createPresenter() {
        return new PoetrysPresenter(this);
    }


    @Override
    public int getLayoutId() {
        return R.layout.aty_search_poetry;
    }

    @Override
    public void onLoadError(String message) {
        try {
            // Not loading means the failure came from a pull-down refresh or a keyboard or button
            // search, not from load-more.
            if (!refreshLayout.isLoading()) {
                // 结束刷新
                refreshLayout.finishRefresh();
                // The list is cleared before the size checks below. A failed or empty refresh or search
                // therefore always ends in the empty or error view, never in a toast over old
                // results.
                items.clear();
                adapter.notifyDataSetChanged();

            }
            // A failed load-more keeps the items already shown, so the checks below end in a toast
            // or the content view rather than an empty view.
            if (refreshLayout.isLoading()) {
                refreshLayout.finishLoadMore();
            }

            // This marker message is treated as "no data" rather than as an error text.
            if ("com.fenvorix.spk.DATA_EMPTY".equals(message)) {
                if (items != null && items.size() == 0) {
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
                if (items != null && items.size() == 0) {
                    // 2：错误状态
                    loadingLayout.setStatus(2);
                    loadingLayout.setErrorText(message);
                } else {
                    showToast(message);
                }
            }
        } catch (NullPointerException e) {
            // If a view or the list is still null, for example when a callback arrives before
            // initData, the method ends here and the failure is only logged.
            Log.e("SPK_ZW", "variable not attached");
        }
    }

    /**
     * Views are bound first because setListeners and initRecyclerView dereference them.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        searchInput = findViewById(R.id.et_search);
        recyclerView = findViewById(R.id.rv_poetrys);
        loadingLayout = findViewById(R.id.loadLayout);
        refreshLayout = findViewById(R.id.refreshLayout);
        setListeners();
        initRecyclerView();
        //设置输入法回车键样式为搜索
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        //处理输入法回车键点击事件
        searchInput.setOnEditorActionListener((v, actionId, event) -> {
            // An empty keyword shows a toast and consumes the action without sending a request.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (TextUtils.isEmpty(getKeyword())) {
                    ToastUtils.show(R.string.key_not_none);
                    return true;
                }
                //隐藏键盘
                InputMethodManager imm = (InputMethodManager) searchInput.getContext()
                        .getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                // Records an analytics event whose label includes the searched keyword.
                MobclickAgent.onEvent(SearchPoetryActivity.this, "gsss", "诗词搜索-搜索按钮点击，搜索内容：" + getKeyword());
                if (getPresenter() != null) {
                    // A new search asks for page 1 without starting the refresh layout. Its reply
                    // therefore reaches the final else branch of onPoemsLoaded, which still
                    // replaces the list.
                    getPresenter().getContentList(getKeyword(), "", "", "",
                            "", 1);
                }
                return true;
            }
            return false;
        });
        //弹出输入法
        KeyboardHelper.showKeyboard(searchInput);

        // The search text view repeats the keyboard action: the same empty check, keyboard hiding,
        // analytics event and page-1 request.
        findViewById(R.id.tv_search)
                .setOnClickListener(v -> {
                    if (TextUtils.isEmpty(getKeyword())) {
                        ToastUtils.show(R.string.key_not_none);
                        return;
                    }
                    //隐藏键盘
                    InputMethodManager imm = (InputMethodManager) searchInput.getContext()
                            .getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    MobclickAgent.onEvent(SearchPoetryActivity.this, "gsss", "诗词搜索-搜索按钮点击，搜索内容：" + getKeyword());
                    if (getPresenter() != null) {
                        getPresenter().getContentList(getKeyword(), "", "", "",
                                "", 1);
                    }
                });
    }

    /**
     * autoRefresh runs the refresh animation and fires the refresh listener, so a reload goes
     * through onRefresh and asks for page 1.
     */
    private void retryLoad(View v) {
        if (refreshLayout != null) {
            refreshLayout.autoRefresh();
        }
    }

    @Override
    public void onPoemsLoaded(BaseModel<BasePage<PoetryBean>> resultModel) {
        try {
            // Saved first so that loadMoreData sees the latest page number and total. A null page
            // makes the addAll calls below throw, and the catch only logs that.
            this.page = resultModel.getData();
            // Any successful reply switches the loading layout back to its content view (status
            // 0).
            if (loadingLayout != null && loadingLayout.getStatus() != 0) {
                loadingLayout.setStatus(0);
            }
            // The refresh state decides how results merge. A pull-down replaces the list, a
            // load-more appends to it, and a request made with neither active (a search) also
            // replaces it. For example, 20 shown items plus a 20-item load-more page give 40.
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

}
