/*
 * Shows one scrolling screen of four stacked sections in a single RecyclerView: a poetry-type
 * heading, the type entries, an author heading and the poet entries, each section its own
 * VBaseAdapter joined by a vlayout DelegateAdapter. loadData sets up views, listeners and adapters
 * in that order and then asks HotPoetryPresenter for both lists. The presenter answers through the
 * HotPoetryView callbacks, which end any running refresh and refill or empty the matching heading
 * and list pair. Clicks on a heading switch the parent PoetryFragment's tab. Clicks on an entry
 * first require login, and poet entries also require VIP status or a stored trial count.
 */
package com.fenvorix.spk.ui.frag;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.aries.ui.view.radius.RadiusLinearLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.umeng.analytics.MobclickAgent;
import com.weavey.loading.lib.LoadingLayout;
import com.fenvorix.spk.App;
import com.fenvorix.spk.adapter.VBaseAdapter;
import com.fenvorix.spk.base.BaseMvpFragment;
import com.fenvorix.spk.holder.PoetHolder;
import com.fenvorix.spk.holder.PoetryTitleHolder;
import com.fenvorix.spk.holder.PoetryTypeHolder;
import com.fenvorix.spk.login_mobile.LoginByPhoneActivity;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.BasePage;
import com.fenvorix.spk.model.PoetBean;
import com.fenvorix.spk.model.PoetryTypeBean;
import com.fenvorix.spk.mvp.poetry.HotPoetryPresenter;
import com.fenvorix.spk.ui.aty.PoetDesActivity;
import com.fenvorix.spk.ui.aty.PoetWorksActivity;
import com.fenvorix.spk.ui.aty.SearchPoetryActivity;
import com.fenvorix.spk.ui.aty.WorksActivity;
import com.fenvorix.spk.utils.BundleBuilder;
import com.fenvorix.spk.utils.SpUtils;

import contract.HotPoetryView;

import java.util.ArrayList;
import java.util.List;

import listener.OnItemClickListener;

/**
 * Acts as the view side of the presenter pair: the presenter calls the four success and error
 * methods below with the results of the two requests started in loadData.
 */
public class HotPoetryFragment extends BaseMvpFragment<HotPoetryPresenter> implements HotPoetryView {

    public RadiusLinearLayout searchLayout;
    public TextView titleText;
    public RecyclerView recyclerView;
    public LoadingLayout loadingLayout;
    public SmartRefreshLayout refreshLayout;
    /**
     * Holds the four section adapters, and the order in which they are added decides the order the
     * sections appear on screen.
     */
    public DelegateAdapter delegateAdapter;
    public VBaseAdapter typeTitleAdapter;
    public VBaseAdapter typeAdapter;
    public VBaseAdapter authorTitleAdapter;
    public VBaseAdapter poetAdapter;

    @Override
    public HotPoetryPresenter createPresenter() {
        return new HotPoetryPresenter(this);
    }

    @Override
    public int getLayoutId() {
        return 2131558543;
    }

    private void initViews() {
        searchLayout = (RadiusLinearLayout) rootView.findViewById(2131362648);
        titleText = (TextView) rootView.findViewById(2131362954);
        recyclerView = (RecyclerView) rootView.findViewById(2131362615);
        loadingLayout = (LoadingLayout) rootView.findViewById(2131362422);
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(2131362620);
        // A method reference keeps the click handling in onSearchClick, which only opens the
        // search screen.
        searchLayout.setOnClickListener(this::onSearchClick);
    }

    /**
     * Returns a new helper on each call, so typeAdapter and poetAdapter each get their own
     * instance instead of sharing one.
     */
    private LayoutHelper createLayoutHelper() {
        return new LinearLayoutHelper();
    }

    private void initListeners() {
        // Both pull gestures are turned off, so the refresh listener is not started by the user
        // dragging; onReload calls autoRefresh instead.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(this::onRefresh);
        loadingLayout.setOnReloadListener(this::onReload);
    }

    private void initAdapters() {
        VirtualLayoutManager layoutManager = new VirtualLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        delegateAdapter = new DelegateAdapter(layoutManager, false);
        // 类型标题
        LinearLayoutHelper typeTitleHelper = new LinearLayoutHelper();
        // The margin is set only on the first section's helper, so only the top of the whole list
        // gets the extra space.
        typeTitleHelper.setMarginTop(15);
        typeTitleAdapter = new VBaseAdapter(activity).setData(new ArrayList())
                .setLayout(2131558714).setLayoutHelper(typeTitleHelper).setHolder(PoetryTitleHolder.class)
                .setListener(new OnItemClickListener() {
                    @Override
                    public void onItemLongClick(View view, int position, Object data) {
                    }

                    @Override
                    public void onItemClick(View view, int position, Object data) {
                        // The cast assumes this fragment is hosted inside a PoetryFragment; any
                        // other parent would throw ClassCastException here. Tapping the type
                        // heading selects tab 1.
                        PoetryFragment fragment = (PoetryFragment) getParentFragment();
                        fragment.selectTab(1);
                    }
                });
        this.typeAdapter = new VBaseAdapter<PoetryTypeBean>(activity).setData(new ArrayList())
                .setLayoutHelper(createLayoutHelper()).setLayout(2131558715)
                .setHolder(PoetryTypeHolder.class).setListener(new OnItemClickListener<PoetryTypeBean>() {

                    @Override
                    public void onItemLongClick(View view, int position, PoetryTypeBean model) {
                    }

                    @Override
                    public void onItemClick(View view, int position, PoetryTypeBean typeBean) {
                        // A logged-out user is sent to phone login, and nothing else happens for
                        // that tap.
                        if (!isLogin()) {
                            LoginByPhoneActivity.start(activity);
                            return;
                        }
                        // A type with a non-empty child list opens WorksActivity; a null or empty
                        // child list opens PoetWorksActivity. Both receive the bean under the same
                        // "Poetry_Type_Bean" key.
                        if (typeBean.getChild() != null && typeBean.getChild().size() > 0) {
                            activity.openActivityWithExtras(WorksActivity.class, new BundleBuilder().put("Poetry_Type_Bean", typeBean).build());
                        } else {
                            activity.openActivityWithExtras(PoetWorksActivity.class, new BundleBuilder().put("Poetry_Type_Bean", typeBean).build());
                        }
                    }

                });
        // 作者标题
        LinearLayoutHelper authorTitleHelper = new LinearLayoutHelper();
        // Uses the same title layout and holder as the type heading, but tapping it selects tab 2
        // of the parent.
        this.authorTitleAdapter = new VBaseAdapter(activity).setData(new ArrayList())
                .setLayout(2131558714).setLayoutHelper(authorTitleHelper).setHolder(PoetryTitleHolder.class)
                .setListener(new OnItemClickListener() {
                    @Override
                    public void onItemLongClick(View view, int position, Object data) {
                    }

                    @Override
                    public void onItemClick(View view, int position, Object data) {
                        PoetryFragment fragment = (PoetryFragment) getParentFragment();
                        fragment.selectTab(2);
                    }
                });
        // 诗人
        this.poetAdapter = new VBaseAdapter<PoetBean>(activity).setData(new ArrayList())
                .setLayoutHelper(createLayoutHelper()).setLayout(2131558710)
                .setHolder(PoetHolder.class).setListener(new OnItemClickListener<PoetBean>() {

                    @Override
                    public void onItemLongClick(View view, int position, PoetBean poetBean) {
                    }

                    @Override
                    public void onItemClick(View view, int position, PoetBean poetBean) {

                        if (!isLogin()) {
                            LoginByPhoneActivity.start(activity);
                            return;
                        }
                        // The count is read fresh on every tap. A non-VIP user with a count of 0
                        // goes to gotoVip. A user with a count of 3 opens PoetDesActivity even
                        // when App.getUserInfo() is null, because either condition alone is
                        // enough.
                        int count = SpUtils.getInt(activity, "POETRY_TRY_NUMB");
                        if ((App.getUserInfo() != null && App.getUserInfo().isVip()) || count > 0) {
                            activity.openActivityWithExtras(PoetDesActivity.class,
                                    new BundleBuilder().put("Poet_Bean", poetBean).build());
                        } else {
                            gotoVip();
                        }

                    }
                });

        // Fixes the on-screen order as type heading, types, author heading, poets.
        delegateAdapter.addAdapter(typeTitleAdapter);
        delegateAdapter.addAdapter(typeAdapter);
        delegateAdapter.addAdapter(authorTitleAdapter);
        delegateAdapter.addAdapter(poetAdapter);
        recyclerView.setAdapter(delegateAdapter);

    }

    @Override
    public void loadData() {
        // The order matters: initListeners and initAdapters use the fields that initViews fills
        // from rootView, so calling them first would throw NullPointerException.
        initViews();
        initListeners();
        initAdapters();
        searchLayout.setFocusable(true);
        searchLayout.setFocusableInTouchMode(true);
        // The two requests are independent. Each reply fills only its own heading and list, so
        // either section can appear before the other while their positions stay fixed.
        getPresenter().getPoetryTypeList();
        getPresenter().getPoetsList();
    }

    private void onSearchClick(View v) {
        activity.openActivity(SearchPoetryActivity.class);
    }

    private void onRefresh(RefreshLayout refreshLayout) {
        getPresenter().getPoetryTypeList();
        getPresenter().getPoetsList();
    }

    /**
     * The null check keeps a reload before initViews from throwing, and autoRefresh sends the
     * reload through the same refresh path.
     */
    private void onReload(View v) {
        if (refreshLayout != null) {
            refreshLayout.autoRefresh();
        }
    }

    @Override
    public void onPoetryTypeListSuccess(BaseModel<List<PoetryTypeBean>> data) {
        try {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.finishRefresh();
            }
            loadingLayout.setStatus(0);
            typeTitleAdapter.getData().clear();
            typeTitleAdapter.getData().add("诗词类型");
            typeTitleAdapter.notifyDataSetChanged();
            typeAdapter.getData().clear();
            typeAdapter.getData().add(data.getData());
            typeAdapter.notifyDataSetChanged();
        } catch (NullPointerException e) {
            Log.e("SPK_NAIN", "variable not attached");
        }
    }

    @Override
    public void onPoetryTypeListError(String message) {
        try {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.finishRefresh();
            }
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
    public void onPoetsListSuccess(BaseModel<BasePage<PoetBean>> data) {
        try {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.finishRefresh();
            }
            loadingLayout.setStatus(0);
            authorTitleAdapter.getData().clear();
            authorTitleAdapter.getData().add("作者");
            authorTitleAdapter.notifyDataSetChanged();
            poetAdapter.getData().clear();
            poetAdapter.getData().add(data.getData().getList());
            poetAdapter.notifyDataSetChanged();
        } catch (NullPointerException e) {
            Log.e("SPK_NAIN", "variable not attached");
        }
    }

    @Override
    public void onPoetsListError(String message) {
        try {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.finishRefresh();
            }
            loadingLayout.setStatus(0);
            authorTitleAdapter.getData().clear();
            authorTitleAdapter.notifyDataSetChanged();
            poetAdapter.getData().clear();
            poetAdapter.notifyDataSetChanged();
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
        // Ends the page timing started in onResume, so each visible period is reported under the
        // same "HotPoetryFragment" name.
        super.onPause();
        MobclickAgent.onPageEnd("HotPoetryFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("HotPoetryFragment");
    }
}
