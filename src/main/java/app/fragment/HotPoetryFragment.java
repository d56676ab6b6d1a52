/*
 * Builds one scrolling page from four stacked sections: a poetry-type heading, the types, an
 * author heading, and the poets. Each section has its own CourseListAdapter, and all four are
 * chained in order inside a vlayout DelegateAdapter. loadData binds views and listeners, builds
 * the adapters, then asks the presenter for types and poets as two separate requests. Each request
 * reports through its own success or error callback, which fills or empties only its own heading
 * and body adapters. Because of that, one section can appear while the other stays empty. Tapping
 * a heading switches the parent PoetryFragment's tab; tapping an item opens a detail screen after
 * the login checks and, for poets, after the VIP or trial check.
 */
package app.fragment;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CourseListAdapter;
import app.listener.ItemClickListener;
import app.ui.poetry.HotPoetryView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.alibaba.android.vlayout.layout.MarginLayoutHelper;
import com.aries.ui.view.radius.RadiusLinearLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.umeng.analytics.MobclickAgent;
import com.weavey.loading.lib.LoadingLayout;
import com.fenvorix.spk.App;
import com.fenvorix.spk.R;
import com.fenvorix.spk.base.PresenterFragment;
import com.fenvorix.spk.holder.PoetHolder;
import com.fenvorix.spk.holder.PoetryTitleHolder;
import com.fenvorix.spk.holder.PoetryTypeHolder;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.BasePage;
import com.fenvorix.spk.model.PoetBean;
import com.fenvorix.spk.model.PoetryTypeBean;
import com.fenvorix.spk.mvp.poetry.HotPoetryPresenter;
import com.fenvorix.spk.ui.aty.PoetDesActivity;
import com.fenvorix.spk.ui.aty.PoetWorksActivity;
import com.fenvorix.spk.ui.aty.SearchPoetryActivity;
import com.fenvorix.spk.ui.aty.WorksActivity;
import com.fenvorix.spk.utils.IntentBundleBuilder;
import com.fenvorix.spk.utils.PrefsUtils;

import java.util.ArrayList;
import java.util.List;

public class HotPoetryFragment extends PresenterFragment<HotPoetryPresenter> implements HotPoetryView {

    private RadiusLinearLayout searchBar;
    private TextView searchEntry;
    private RecyclerView recyclerView;
    private LoadingLayout loadingLayout;
    private SmartRefreshLayout refreshLayout;
    private DelegateAdapter delegateAdapter;

    /**
     * 内容类型
     */
    private CourseListAdapter typeTitleAdapter;
    /**
     * Its data is a list of lists; showPoetryTypes fills it with exactly one entry, the whole type
     * list from the response.
     */
    private CourseListAdapter typeAdapter;

    /**
     * 作者
     */
    private CourseListAdapter authorTitleAdapter;
    /**
     * Follows the same one-entry pattern as typeAdapter, holding the whole poet list from the
     * returned page as a single element.
     */
    private CourseListAdapter poetAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_hotpoetry;
    }

    private void bindViews() {
        searchBar = (RadiusLinearLayout) rootView.findViewById(R.id.searchBar);
        searchEntry = (TextView) rootView.findViewById(R.id.searchEntry);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.mRecyclerView);
        loadingLayout = (LoadingLayout) rootView.findViewById(R.id.mLoadingLayout);
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.mRefreshLayout);
        // The search bar is the only view clicked here; it opens the poetry search screen.
        searchBar.setOnClickListener(this::openSearch);
    }

    /**
     * Returns a new helper on each call, so typeAdapter and poetAdapter get separate instances.
     */
    private LayoutHelper createLayoutHelper() {
        return new LinearLayoutHelper();
    }


    private void bindListeners() {
        // Both pull-to-refresh and load-more are turned off; the page content comes from the
        // requests made in loadData.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(this::onRefreshData);
        loadingLayout.setOnReloadListener(this::onReload);
    }

    private void initAdapters() {
        VirtualLayoutManager layoutManager = new VirtualLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);

        delegateAdapter = new DelegateAdapter(layoutManager, false);

        // 古诗词类型
        MarginLayoutHelper typeTitleLayoutHelper = new LinearLayoutHelper();
        // Only the type heading gets a top margin; the author heading uses a plain
        // LinearLayoutHelper.
        typeTitleLayoutHelper.setMarginTop(15);
        typeTitleAdapter = new CourseListAdapter<String>(activity)
                .setData(new ArrayList<>())
                .setLayoutId(R.layout.recycleritem_poetry_title)
                .setLayoutHelper(typeTitleLayoutHelper)
                .setHolderClass(PoetryTitleHolder.class)
                .setOnItemClickListener(new ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position, Object data) {
                        // The cast expects this fragment to be hosted inside PoetryFragment; this
                        // heading selects tab 1 and the author heading selects tab 2.
                        PoetryFragment fragment = (PoetryFragment) getParentFragment();
                        fragment.selectTab(1);
                    }

                    @Override
                    public void onItemLongClick(View view, int position, Object data) {

                    }
                });

        typeAdapter = new CourseListAdapter<List<PoetryTypeBean>>(activity)
                .setData(new ArrayList<>())
                .setLayoutHelper(createLayoutHelper())
                .setLayoutId(R.layout.item_hot_poetry_type)
                .setHolderClass(PoetryTypeHolder.class)
                .setOnItemClickListener(new ItemClickListener<PoetryTypeBean>() {
                    @Override
                    public void onItemClick(View view, int position, PoetryTypeBean data) {
                        // Logged-out users are sent to login instead of a detail screen.
                        if (isLogin()) {
                            // A type without children opens PoetWorksActivity directly, and one
                            // with children opens WorksActivity; both receive the tapped type
                            // under "Poetry_Type_Bean".
                            if (data.getChild() == null || data.getChild().isEmpty()) {
                                activity.launchActivityWithBundle(PoetWorksActivity.class,
                                        new IntentBundleBuilder()
                                                .putParcelable("Poetry_Type_Bean", data)
                                                .getBundle());
                            } else {
                                activity.launchActivityWithBundle(WorksActivity.class,
                                        new IntentBundleBuilder()
                                                .putParcelable("Poetry_Type_Bean", data)
                                                .getBundle());
                            }
                        } else {
                            gotoLogin();
                        }
                    }

                    @Override
                    public void onItemLongClick(View view, int position, PoetryTypeBean data) {

                    }
                });

        // 作者标题
        LinearLayoutHelper authorTitleLayHelper = new LinearLayoutHelper();
        authorTitleAdapter = new CourseListAdapter<String>(activity)
                .setData(new ArrayList<>())
                .setLayoutId(R.layout.recycleritem_poetry_title)
                .setLayoutHelper(authorTitleLayHelper)
                .setHolderClass(PoetryTitleHolder.class)
                .setOnItemClickListener(new ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position, Object data) {
                        PoetryFragment fragment = (PoetryFragment) getParentFragment();
                        fragment.selectTab(2);
                    }

                    @Override
                    public void onItemLongClick(View view, int position, Object data) {

                    }
                });

        // 作者
        poetAdapter = new CourseListAdapter<List<PoetBean>>(activity)
                .setData(new ArrayList<>())
                .setLayoutHelper(createLayoutHelper())
                .setLayoutId(R.layout.item_poet)
                .setHolderClass(PoetHolder.class)
                .setOnItemClickListener(new ItemClickListener<PoetBean>() {
                    @Override
                    public void onItemClick(View view, int position, PoetBean data) {
                        // Login is checked before the VIP or trial state, so a logged-out user
                        // never reaches the VIP page from here.
                        if (!isLogin()) {
                            gotoLogin();
                            return;
                        }
                        // Poet details open for a VIP user or while the stored trial count is
                        // above zero; otherwise the VIP page opens. This fragment only reads the
                        // count.
                        int TRY_NUMBER = PrefsUtils.getInt2(activity, "POETRY_TRY_NUMB");
                        if ((App.getUserEntity() != null && App.getUserEntity().isVip()) || TRY_NUMBER > 0) {
                            activity
                                    .launchActivityWithBundle(PoetDesActivity.class,
                                            new IntentBundleBuilder()
                                                    .putParcelable("Poet_Bean", data)
                                                    .getBundle());
                        } else {
                            gotoVip();
                        }
                    }

                    @Override
                    public void onItemLongClick(View view, int position, PoetBean data) {

                    }
                });

        // 按显示顺序添加
        delegateAdapter.addAdapter(typeTitleAdapter);
        delegateAdapter.addAdapter(typeAdapter);
        delegateAdapter.addAdapter(authorTitleAdapter);
        delegateAdapter.addAdapter(poetAdapter);
        recyclerView.setAdapter(delegateAdapter);
    }

    /**
     * 打开搜索
     */
    private void openSearch(View view) {
        activity.launchActivity(SearchPoetryActivity.class);
    }


    /**
     * 刷新,加载数据
     */
    private void onRefreshData(RefreshLayout refreshLayout) {
        // Types and poets are fetched as independent requests, each answered through its own
        // callback.
        getPresenter().getPoetryTypeList();
        getPresenter().getPoetsList();
    }

    /**
     * 加载错误,重新获取
     */
    private void onReload(View view) {
        if (refreshLayout != null) {
            refreshLayout.autoRefresh();
        }
    }

    @Override
    public HotPoetryPresenter createPresenter() {
        return new HotPoetryPresenter(this);
    }

    @Override
    public void loadData() {
        bindViews();
        bindListeners();
        initAdapters();
        searchBar.setFocusable(true);
        searchBar.setFocusableInTouchMode(true);
        // The first load calls the presenter directly rather than going through the refresh
        // layout, since refresh is turned off.
        getPresenter().getPoetryTypeList();
        getPresenter().getPoetsList();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Paired with onPageStart in onResume, so the analytics page name "HotPoetryFragment" is
        // timed only while the fragment is visible.
        MobclickAgent.onPageEnd("HotPoetryFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        //页面埋点
        MobclickAgent.onPageStart("HotPoetryFragment");
    }


    @Override
    public void showPoetryTypes(BaseModel<List<PoetryTypeBean>> baseObj) {
        try {
            // Both requests check this; whichever answer arrives first ends any refresh in
            // progress.
            if (refreshLayout.isRefreshing()) {
                refreshLayout.finishRefresh();
            }
            loadingLayout.setStatus(0);

            // The heading text is added only on success, so an empty heading adapter also hides
            // the section title.
            typeTitleAdapter.getData().clear();
            typeTitleAdapter.getData().add("诗词类型");
            typeTitleAdapter.notifyDataSetChanged();

            typeAdapter.getData().clear();
            // The whole response list becomes one element of typeAdapter's data.
            typeAdapter.getData().add(baseObj.getData());
            typeAdapter.notifyDataSetChanged();

        } catch (NullPointerException e) {
            // A NullPointerException from a view or response is logged, and the update stops at
            // the statement that threw.
            Log.e("SPK_NAIN", "variable not attached");
        }
    }

    @Override
    public void showPoetryTypesError(String message) {
        try {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.finishRefresh();
            }
            // Errors keep the content status and clear only this section, so the poet section can
            // still show.
            loadingLayout.setStatus(0);

            typeTitleAdapter.getData().clear();
            typeTitleAdapter.notifyDataSetChanged();

            typeAdapter.getData().clear();
            typeAdapter.notifyDataSetChanged();

        } catch (NullPointerException e) {
            Log.e("SPK_NAIN", "variable not attached");
        }
    }

    @Override
    public void showPoets(BaseModel<BasePage<PoetBean>> poetdata) {
        try {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.finishRefresh();
            }
            loadingLayout.setStatus(0);

            authorTitleAdapter.getData().clear();
            authorTitleAdapter.getData().add("作者");
            authorTitleAdapter.notifyDataSetChanged();

            poetAdapter.getData().clear();
            // The page's list goes in as a single element, the same shape as typeAdapter's data.
            poetAdapter.getData().add(poetdata.getData().getList());
            poetAdapter.notifyDataSetChanged();
        } catch (NullPointerException e) {
            Log.e("SPK_NAIN", "variable not attached");
        }
    }

    @Override
    public void showPoetsError(String message) {
        try {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.finishRefresh();
            }
            loadingLayout.setStatus(0);

            // Clears the author heading and the poets, leaving the type section untouched.
            authorTitleAdapter.getData().clear();
            authorTitleAdapter.notifyDataSetChanged();

            poetAdapter.getData().clear();
            poetAdapter.notifyDataSetChanged();
        } catch (NullPointerException e) {
            Log.e("SPK_NAIN", "variable not attached");
        }
    }

}
