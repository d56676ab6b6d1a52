/*
 * Builds a home screen with a horizontal strip of Nj entries above one vlayout-driven
 * RecyclerView, which stacks a one-row tools section, a one-row title section and a two-column
 * grid of Kb items. loadData wires the views, adapters and listeners in a fixed order. It then
 * asks the HomeKcPresenter for the Kc list of the Nj stored in App, or for the Nj list when none
 * is stored. The view callbacks write into shared state: njList backs the strip, while kbList and
 * kbPage hold the accumulated Kb items and the last page, whose number drives paging. Bus events
 * for an Nj switch or a network change restart loading, and taps on tools or Kb items open other
 * activities and log analytics events.
 */
package com.fenvorix.spk.ui.frag;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import homeview.HomeKcView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.GridLayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.umeng.analytics.MobclickAgent;
import com.weavey.loading.lib.LoadingLayout;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.fenvorix.spk.App;
import com.fenvorix.spk.R;
import com.fenvorix.spk.adapter.VBaseAdapter;
import com.fenvorix.spk.base.BaseMvpFragment;
import com.fenvorix.spk.event.NetEvent;
import com.fenvorix.spk.holder.KbHolder;
import com.fenvorix.spk.holder.TitleHolder;
import com.fenvorix.spk.holder.ToolsHolder;
import com.fenvorix.spk.login_mobile.LoginByPhoneActivity;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.BasePage;
import com.fenvorix.spk.model.KbInfo;
import com.fenvorix.spk.model.NjInfo;
import com.fenvorix.spk.mvp.home.HomeKcPresenter;
import com.fenvorix.spk.ui.aty.CompositionActivity;
import com.fenvorix.spk.ui.aty.FormulaListActivity;
import com.fenvorix.spk.ui.aty.KcDetails0Activity;
import com.fenvorix.spk.ui.aty.KcDetailsActivity;
import com.fenvorix.spk.ui.aty.NjChoseActivity;
import com.fenvorix.spk.utils.BundleBuilder;
import com.fenvorix.spk.utils.SpUtils;
import com.fenvorix.spk.utils.DensityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import listener.ItemActionListener;

import bus.BusSubscribe;

/**
 * 首页fragment
 * 1、使用vlayout 进行列表布局
 * 2、使用MVP架构
 */
public class HomeFragment extends BaseMvpFragment<HomeKcPresenter> implements HomeKcView {
    /**
     * 标题：文字
     */
    public TextView titleView;
    /**
     * 年级筛选列表
     */
    public RecyclerView njRecyclerView;
    /**
     * 课程列表
     */
    public RecyclerView kbRecyclerView;

    /**
     * 加载状态布局
     */
    public LoadingLayout loadingLayout;
    /**
     * 下拉刷新控件
     */
    public SmartRefreshLayout refreshLayout;
    /**
     * 当前查询关键字
     */
    public String keyword = "";
    /**
     * 年级列表
     */
    public ArrayList<NjInfo> njList = new ArrayList<>();
    /**
     * 开课表列表
     */
    public List<KbInfo> kbList;
    /**
     * 当前加载到的kbPage对象
     */
    public BasePage<KbInfo> kbPage;
    /**
     * 当前选择的年级索引
     */
    public int selectedNjIndex;
    /**
     * 当前选择的年级ID
     */
    public String selectedNjId;
    /**
     * 年级列表适配器
     */
    public CommonAdapter njAdapter;

    /**
     * 委托适配器
     */
    public DelegateAdapter delegateAdapter;
    /**
     * 学习工具适配器
     */
    public VBaseAdapter<String> toolsAdapter;
    /**
     * Single-row title section; its data is only the placeholder set in resetTitleAdapters.
     */
    public VBaseAdapter<String> titleAdapter;
    /**
     * Grid of Kb items; its data list is rebuilt as a copy of kbList on every onKbListLoaded and
     * emptied by onKbListFailed.
     */
    public VBaseAdapter<KbInfo> kbAdapter;


    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public HomeKcPresenter createPresenter() {
        return new HomeKcPresenter(this);
    }

    /**
     * These steps must run in this order: initViews assigns every view field the later steps
     * dereference, and setupAdapters creates toolsAdapter and titleAdapter before
     * resetTitleAdapters fills them.
     */
    @Override
    public void loadData() {
        //初始化控件
        initViews();

        //显示标题
        showTitle();
        //初始化年级列表
        setupNjList();
        //初始化刷新控件
        setupRefresh();
        //设置适配器
        setupAdapters();

        //填充顶部两个适配器
        resetTitleAdapters();

        //开始加载数据
        if (getPresenter() != null) {
            //有年级ID则加载课程列表，否则加载年级列表
            if (App.getCurrentNj() != null && !TextUtils.isEmpty(App.getCurrentNj().getId())) {
                // A stored Nj with a non-empty id goes straight to its Kc list; a missing Nj or an
                // empty id falls back to fetching the Nj list.
                getPresenter().getKcList(App.getCurrentNj().getId());
            } else {
                getPresenter().getNjList();
            }
        }
    }

    /**
     * Looks up views in rootView, which must already be inflated when loadData runs; tapping the
     * ll_title area opens the Nj chooser.
     */
    private void initViews() {
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        njRecyclerView = (RecyclerView) rootView.findViewById(R.id.rv_nj);
        kbRecyclerView = (RecyclerView) rootView.findViewById(R.id.rv_kb);

        loadingLayout = (LoadingLayout) rootView.findViewById(R.id.loadingLayout);
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        //设置点击监听器
        rootView.findViewById(R.id.ll_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onChoseNjClick(view);
            }
        });
    }

    /**
     * 将占位数据塞给顶部两个适配器
     */
    private void resetTitleAdapters() {

        // Each top adapter gets exactly one element, so the tools block and the title block each
        // render one row; clearing first keeps a repeated call from adding a second row.
        toolsAdapter.getData().clear();
        toolsAdapter.getData().add("课程列表");
        toolsAdapter.notifyDataSetChanged();

        titleAdapter.getData().clear();
        titleAdapter.getData().add("课程列表");
        titleAdapter.notifyDataSetChanged();
    }

    /**
     * 初始化下拉与上拉控件
     */
    private void setupRefresh() {
        // The pull-down gesture is disabled here, but the refresh listener is still registered,
        // and onReloadClick asks for refreshes through autoRefresh.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnRefreshListener(layout -> onRefreshKb(layout));
        loadingLayout.setOnReloadListener(view -> onReloadClick(view));
        // Load-more goes to onLoadMoreKb, which either fetches the next page or closes the footer.
        refreshLayout.setOnLoadMoreListener(layout -> onLoadMoreKb(layout));
    }

    /**
     * 设置适配器
     */
    private void setupAdapters() {
        // A fresh kbList and an empty BasePage stand in until the first response replaces kbPage.
        kbList = new ArrayList<>();
        kbPage = new BasePage<>();

        //静态内容放在前面，后面给动态内容
        final VirtualLayoutManager layoutManager = new VirtualLayoutManager(activity);
        //列表布局
        kbRecyclerView.setLayoutManager(layoutManager);
        RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();
        kbRecyclerView.setRecycledViewPool(viewPool);
        // Keeps up to 10 recycled holders of view type 0 in the pool dedicated to this list.
        viewPool.setMaxRecycledViews(0, 10);

        //初始化委托适配器
        delegateAdapter = new DelegateAdapter(layoutManager, false);
        LinearLayoutHelper lnr = new LinearLayoutHelper();
        toolsAdapter = new VBaseAdapter<String>(activity).setData(new ArrayList<>()).setLayoutId(R.layout.item_home_tools).setLayoutHelper(lnr).setHolder(ToolsHolder.class).setListener(new ItemActionListener() {
            @Override
            public void onItemChildClick(View view, int i, Object o) {
            }

            // Positions 0 and 1 open the two formula lists and position 2 opens the composition
            // page; any other position does nothing.
            @Override
            public void onItemClick(View view, int i, Object o) {
                //设置点击事件
                switch (i) {
                    case 0:
                        MobclickAgent.onEvent(activity, "chuzhon", "学习工具tab-初中公式点击");
                        //初中公式
                        activity.openActivityWithBundle(FormulaListActivity.class, new BundleBuilder().put("pId", "2a138ef509694352b6689d756b7b7ba8").put("title_t", "初中公式").build());
                        break;
                    case 1:
                        MobclickAgent.onEvent(activity, "gapozhon", "学习工具tab-高中公式点击");
                        //高中公式
                        activity.openActivityWithBundle(FormulaListActivity.class, new BundleBuilder().put("pId", "e8abb560a7c64ec089f9ee174e9e8ece").put("title_t", "高中公式").build());
                        break;
                    case 2:
                        //作文构思
                        if (isLogin()) {
                            activity.openActivity(CompositionActivity.class);
                        } else {
                            // Without a login, the phone login screen opens instead of the
                            // composition page.
                            LoginByPhoneActivity.launch(activity);
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        LinearLayoutHelper linearLayoutHelper = new LinearLayoutHelper();
        titleAdapter = new VBaseAdapter<String>(activity).setData(new ArrayList<>()).setLayoutId(R.layout.item_home_title).setLayoutHelper(linearLayoutHelper).setHolder(TitleHolder.class);
        // The Kb section uses the two-column grid helper, and each tap logs an analytics event
        // carrying the item name before navigating.
        kbAdapter = new VBaseAdapter<KbInfo>(activity).setData(new ArrayList<>()).setLayoutHelper(createGridLayoutHelper()).setLayoutId(R.layout.item_kb).setHolder(KbHolder.class).setListener(new ItemActionListener<KbInfo>() {
            @Override
            public void onItemChildClick(View view, int i, KbInfo data) {
            }

            @Override
            public void onItemClick(View view, int i, KbInfo data) {
                //点击内容
                //友盟统计
                Map<String, Object> appEvent = new HashMap<>();
                appEvent.put("event_title", "首页-课程点击");
                appEvent.put("des", "点击去看课程视频");
                appEvent.put("name", data.getName());
                MobclickAgent.onEventObject(activity, "shipin", appEvent);

                // Both detail screens receive the Kb id under the pId key. KcDetails0Activity
                // opens only when an activity is attached and the PREFERENCE_OPEN_ADV flag is
                // false; a detached fragment falls through to KcDetailsActivity.
                Bundle bundle = new Bundle();
                bundle.putString("pId", data.getId());
                //跳转到课程详情
                if (getActivity() != null && !SpUtils.getBoolean(getActivity(), "PREFERENCE_OPEN_ADV")) {
                    //未开启广告时的课程详情页面
                    activity.openActivityWithBundle(KcDetails0Activity.class, bundle);
                } else {
                    //跳转到课程详情页面
                    activity.openActivityWithBundle(KcDetailsActivity.class, bundle);
                }

            }
        });

        // The order of addition fixes the vertical order: tools row, title row, then the Kb grid.
        delegateAdapter.addAdapter(toolsAdapter);
        delegateAdapter.addAdapter(titleAdapter);
        delegateAdapter.addAdapter(kbAdapter);
        kbRecyclerView.setAdapter(delegateAdapter);

    }

    /**
     * 获取网格布局辅助类
     *
     * @return LayoutHelper
     */
    public final LayoutHelper createGridLayoutHelper() {

        // Two columns with 15dp gaps and 15dp margins on all four sides; with auto-expand off, an
        // odd last item keeps a single column's width instead of stretching across the row.
        GridLayoutHelper layoutHelper = new GridLayoutHelper(2);
        layoutHelper.setAutoExpand(false);
        layoutHelper.setGap(DensityUtils.dp2px(15.0F));
        layoutHelper.setMargin(DensityUtils.dp2px(15.0F), DensityUtils.dp2px(15.0F), DensityUtils.dp2px(15.0F), DensityUtils.dp2px(15.0F));
        return layoutHelper;
    }

    /**
     * 显示标题
     */
    private void showTitle() {
        // Leaves the previous title in place when App has no current Nj.
        if (App.getCurrentNj() != null) {
            titleView.setText(App.getCurrentNj().getCname());
        }
    }

    /**
     * 点击了年级切换按钮
     */
    private void onChoseNjClick(View view) {
        activity.openActivity(NjChoseActivity.class);
    }

    /**
     * 启动下拉刷新时
     */
    private void onRefreshKb(RefreshLayout refreshlayout) {
        // Restarts from page 1 with an empty keyword for selectedNjId, which stays null until an
        // Nj is tapped in the strip or onNjListLoaded sets it.
        if (getPresenter() != null) {
            getPresenter().getKbList(selectedNjId, "", 1);
        }
    }

    /**
     * 点击重试
     */
    private void onReloadClick(View v) {
        // A retry from the loading layout is turned into a refresh, which then reaches
        // onRefreshKb.
        if (refreshLayout != null) {
            refreshLayout.autoRefresh();
        }
    }

    /**
     * 上拉加载更多
     */
    private void onLoadMoreKb(RefreshLayout refreshlayout) {
        // Asks for the next page only while kbPage's count exceeds the items held. Example: with
        // count 45 and 40 held after page 2, page 3 is requested; with count 40 and 40 held, the
        // footer is closed instead. Unlike a refresh, this passes the current keyword.
        if (kbPage != null && kbPage.getCount() > kbList.size() && getPresenter() != null) {
            getPresenter().getKbList(selectedNjId, getKeyword(), kbPage.getPageNo() + 1);
        } else {
            if (refreshLayout != null) {
                //没有更多数据，结束加载
                refreshLayout.finishLoadMore(true);
            }
        }
    }

    /**
     * 加载开课表列表
     */
    private void loadKbList() {
        // Requests page 1 for the selected Nj; it runs after a tap on a new strip entry and after
        // the Nj list arrives.
        if (getPresenter() != null) {
            getPresenter().getKbList(selectedNjId, "", 1);
        }
    }

    /**
     * 获取当前筛选关键字
     */
    public final String getKeyword() {
        return keyword;
    }

    /**
     * 初始化年级列表
     */
    public final void setupNjList() {
        // The list created here is the same instance handed to njAdapter, so later updates must
        // change it in place rather than reassign njList.
        njList = new ArrayList<>();
        //初始化年级列表
        njRecyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        njAdapter = new CommonAdapter<NjInfo>(activity, R.layout.item_kb_nj, njList) {
            @Override
            public void convert(ViewHolder holder, NjInfo item, int position) {
                TextView textView = (TextView) holder.getView(R.id.tv_nj_name);
                textView.setText(item.getCname());

                // The entry at selectedNjIndex is drawn in G18_text_red and every other entry in
                // G100_T_Y; since selectedNjIndex starts at 0, the first entry is highlighted
                // before any tap.
                if (selectedNjIndex == position) {
                    textView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.G18_text_red));
                } else {
                    textView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.G100_T_Y));
                }
            }
        };

        //设置点击监听器
        njAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {

                //如果更改了年级
                if (position != selectedNjIndex && njList != null && njList.size() > position) {
                    selectedNjIndex = position;
                    selectedNjId = njList.get(position).getId();
                    //刷新开课表
                    loadKbList();
                    //刷新年级
                    njAdapter.notifyDataSetChanged();
                    //定位到顶部
                    kbRecyclerView.scrollToPosition(0);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Returning false leaves long presses unhandled.
                return false;
            }
        });

        //设置适配器
        njRecyclerView.setAdapter(njAdapter);
    }


    //------------------------------回调函数----------------------

    /**
     * Fragment 显示警告
     */
    @Override
    public void showEmptyMessage(String msg) {
        // The DATA_EMPTY marker string is replaced by a fixed message; any other text is shown as
        // given.
        if ("com.fenvorix.spk.DATA_EMPTY".equals(msg)) {
            showWarning("没有任何内容");
        } else {
            showWarning(msg);
        }
    }

    /**
     * 清空课程列表
     */
    @Override
    public void onKbListFailed(String msg) {
        // Only the grid's data is emptied; kbList and kbPage keep their contents. A
        // NullPointerException, such as when kbAdapter has not been created yet, is logged and
        // swallowed.
        try {
            this.kbAdapter.getData().clear();
            this.kbAdapter.notifyDataSetChanged();
        } catch (NullPointerException e) {
            Log.e("SPK_NAIN", "variable not attached");
        }
    }

    /**
     * 年级列表加载成功
     * 1、刷新列表
     * 2、更新选中的ID
     * 3、加载开课表列表
     */
    @Override
    public void onNjListLoaded(BaseModel<List<NjInfo>> njResult) {
        // The contents are replaced in place because njAdapter holds this same list instance.
        njList.clear();
        njList.addAll(njResult.getData());
        njAdapter.notifyDataSetChanged();

        //更新选中的ID
        selectedNjIndex = 0;
        // The first entry becomes the selection, so the response must hold at least one entry for
        // get(0) to succeed.
        selectedNjId = njList.get(0).getId();

        //加载开课表列表
        loadKbList();
    }

    /**
     * 开课表加载成功回调
     */
    @Override
    public void onKbListLoaded(BaseModel<BasePage<KbInfo>> kbResult) {
        try {
            // kbPage is replaced on every response, so its page number drives the next load-more
            // request.
            kbPage = kbResult.getData();
            // The refresh state decides how the page is merged: refreshing or idle replaces
            // kbList, and loading more appends to it. Example: with count 30 and 20 held,
            // appending 10 gives 30, so finishLoadMore(true) is called; a total of 25 would use
            // the plain finishLoadMore.
            if (refreshLayout.isRefreshing()) {
                refreshLayout.finishRefresh();
                kbList.clear();
                //替换为新数据
                kbList.addAll(kbPage.getList());
            } else if (refreshLayout.isLoading()) {
                //追加到底部
                kbList.addAll(kbPage.getList());
                if (kbPage.getCount() <= kbList.size()) {
                    refreshLayout.finishLoadMore(true);
                } else {
                    refreshLayout.finishLoadMore();
                }
            } else {
                refreshLayout.finishRefresh();
                kbList.clear();
                //替换为新数据
                kbList.addAll(kbPage.getList());
            }
            // The grid's data is rebuilt from kbList each time rather than patched, then redrawn
            // with a single notifyDataSetChanged.
            kbAdapter.getData().clear();
            if (kbList.size() > 0) {
                kbAdapter.getData().addAll(kbList);
            }

            kbAdapter.notifyDataSetChanged();
        } catch (NullPointerException e) {
            // A NullPointerException anywhere above, such as from a null page, page list or
            // refreshLayout, is logged and swallowed.
            Log.e("SPK_NAIN", "variable not attached");
        }
    }

    /**
     * 开课表加载失败回调，不做处理
     */
    @Override
    public void onKbListError(String msg) {
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    //---------------------------------EventBus-------------------

    /**
     * 切换年级
     */
    @BusSubscribe
    public void onEvent(NjInfo njInfo) {
        // A non-null Nj from the bus updates the title and requests its Kc list; selectedNjIndex
        // and the strip are left as they are.
        if (njInfo != null) {
            titleView.setText(njInfo.getCname());
            getPresenter().getKcList(njInfo.getId());
        }
    }

    /**
     * 网络状态变化时重新加载数据
     *
     * @param netEvent 网络状态
     */
    @BusSubscribe
    public void onNet(NetEvent netEvent) {
        //如果网络状态变化了，刷新页面
        if (App.getCurrentNj() != null && !TextUtils.isEmpty(App.getCurrentNj().getId())) {
            // Repeats the start-up choice from loadData: the Kc list for the stored Nj when it has
            // an id, otherwise the Nj list.
            getPresenter().getKcList(App.getCurrentNj().getId());
        } else {
            getPresenter().getNjList();
        }
    }


    /**
     * 结束页面统计
     */
    @Override
    public void onPause() {
        super.onPause();
        // Paired with onPageStart in onResume under the same page name, so each visible period is
        // counted.
        MobclickAgent.onPageEnd("HomeFragment");
    }

    /**
     * 开始页面统计
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("HomeFragment");
    }

    @Override
    public void onUserNjLoaded(BaseModel<List<NjInfo>> njResult) {
        //有年级ID就设置，没有就不设置
        try {
            // Needs a non-empty result whose first entry has at least one child, and an attached
            // context; otherwise nothing changes.
            if (njResult.getData() != null && !njResult.getData().isEmpty() && njResult.getData().get(0).getChild() != null && njResult.getData().get(0).getChild().size() > 0 && getContext() != null) {
                //设置当前用户所在年级
                SpUtils.saveNj(getContext(), njResult.getData().get(0).getChild().get(0));
                // After the first child is saved, App.reloadCurrentNj runs before showTitle and
                // the Kc request, because both read App.getCurrentNj.
                App.reloadCurrentNj();
                showTitle();

                //重新开始我的课程加载
                getPresenter().getKcList(App.getCurrentNj().getId());
            }
        } catch (Exception e) {
            // Any exception in this block is logged under the same tag and otherwise ignored.
            Log.e("SPK_NAIN", "variable not attached");
        }

    }
}
