/*
 * Hosts three fixed stage tabs with ids "2", "3" and "4" in a horizontal RecyclerView above a
 * ViewPager2 that holds one Preparation1Fragment per stage, and keeps the tab highlight and the
 * page in step. Swiping is disabled, so pages change only through tab clicks or XkwNjInfo events.
 * pageChangeCallback then updates selectedTab and the tab strip. The starting stage comes from
 * App.getCurrentNjInfo through updateStage before the pages are built, so the pager opens on that
 * tab. stageInfo holds the stage object last applied.
 */
package com.fenvorix.spk.ui.frag;

import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.umeng.analytics.MobclickAgent;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.fenvorix.spk.App;
import com.fenvorix.spk.R;
import com.fenvorix.spk.adapter.FragmentStateAdapterImpl;
import com.fenvorix.spk.base.BaseFragment;
import com.fenvorix.spk.model.xkw.XkwNjInfo;
import com.fenvorix.spk.model.xkw.XkwXkInfo;
import com.fenvorix.spk.widget.CenterLayoutManager;

import java.util.ArrayList;
import java.util.List;

import eventbus.Subscribe;

public class PreparationFragment extends BaseFragment {

    public RecyclerView tabRecycler;
    public List<XkwXkInfo> tabs;
    public ViewPager2 viewPager;
    public CommonAdapter<XkwXkInfo> tabAdapter;
    /**
     * Index shared by the tab strip and the pager pages, from 0 to 2.
     */
    public int selectedTab = 0;
    /**
     * The XkwNjInfo most recently applied by updateStage. A tab click writes the new stage id into
     * this same object.
     */
    public XkwNjInfo stageInfo;
    public ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Runs for every page change, including the setCurrentItem calls from clicks and
            // updateStage, so the tab strip follows the pager.
            selectedTab = position;
            tabAdapter.notifyDataSetChanged();
            tabRecycler.smoothScrollToPosition(position);
        }
    };

    @Override
    public void loadData() {
        bindViews();
        setupTabs();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_main_preparation;
    }

    /**
     * 查找并缓存备考主布局中需要使用的视图。
     */
    private void bindViews() {
        tabRecycler = rootView.findViewById(R.id.subject_recycler);
        viewPager = rootView.findViewById(R.id.view_pager);
        // With user input off, the page changes only through setCurrentItem.
        viewPager.setUserInputEnabled(false);
        // Registered here and unregistered in onDestroyView.
        viewPager.registerOnPageChangeCallback(pageChangeCallback);
    }

    /**
     * 初始化学习阶段标签，并为标签与页面联动建立绑定。
     */
    private void setupTabs() {
        if (getContext() == null) {
            return;
        }
        tabs = new ArrayList<>();
        tabs.add(new XkwXkInfo("2", "小升初"));
        tabs.add(new XkwXkInfo("3", "备中考"));
        tabs.add(new XkwXkInfo("4", "备高考"));
        // Passes false because the pager has no adapter yet. Only selectedTab is set here, and
        // setupPages applies it later.
        updateStage(App.getCurrentNjInfo(), false);
        tabAdapter = new CommonAdapter<XkwXkInfo>(getContext(), R.layout.item_main_tab, tabs) {
            @Override
            public void convert(ViewHolder holder, XkwXkInfo item, int position) {
                TextView tabText = holder.getView(R.id.name);
                View indicator = holder.getView(R.id.indicator);
                // The selected tab shows its indicator at 20sp. The others use INVISIBLE rather
                // than GONE, which keeps their indicator space, and 18sp.
                tabText.setSelected(selectedTab == position);
                if (selectedTab == position) {
                    indicator.setVisibility(View.VISIBLE);
                    tabText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                } else {
                    indicator.setVisibility(View.INVISIBLE);
                    tabText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                }
                tabText.setText(item.getName());
            }
        };
        tabAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                selectedTab = position;
                tabAdapter.notifyDataSetChanged();
                tabRecycler.smoothScrollToPosition(position);
                // Once the stage id is updated, a later XkwNjInfo carrying that same stage fails
                // the change check in updateStage and is ignored.
                if (null != stageInfo) {
                    stageInfo.setStageId(tabs.get(position).getId());
                }
                viewPager.setCurrentItem(position);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        CenterLayoutManager layoutManager = new CenterLayoutManager(getContext(), RecyclerView.HORIZONTAL, false, true);
        tabRecycler.setLayoutManager(layoutManager);
        tabRecycler.setAdapter(tabAdapter);
        setupPages(tabs);
    }

    /**
     * 构建并配置备考页面的所有 ViewPager2 分页内容。
     *
     * @param tabs 对应的学习阶段数据
     */
    private void setupPages(List<XkwXkInfo> tabs) {
        List<Fragment> fragments = new ArrayList<>();
        // One page per tab, each given its tab id as xdId, which becomes its sectionId. This needs
        // at least three tabs, which setupTabs supplies.
        fragments.add(Preparation1Fragment.newInstance(tabs.get(0).getId()));
        fragments.add(Preparation1Fragment.newInstance(tabs.get(1).getId()));
        fragments.add(Preparation1Fragment.newInstance(tabs.get(2).getId()));
        // The limit equals the tab count (3), so all pages stay alive and keep their loaded lists.
        viewPager.setOffscreenPageLimit(tabs.size());
        viewPager.setAdapter(new FragmentStateAdapterImpl(activity, fragments));
        // Opens the page chosen earlier by updateStage.
        viewPager.setCurrentItem(selectedTab);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
    }

    @Subscribe
    public void onEvent(XkwNjInfo data) {
        if (data.shouldSkip(getClass().getSimpleName())) {
            return;
        }
        updateStage(data, true);
    }

    /**
     * 根据学习阶段同步标签选中状态。
     *
     * @param njInfo 学习阶段信息
     * @param setPagerCurrent 是否同步设置 ViewPager2 当前页码
     */
    public final void updateStage(XkwNjInfo njInfo, boolean setPagerCurrent) {
        // Acts only when no stage is set yet or the stage id changes. Example: stage "3" matches
        // the tab with id "3", which gives index 1. With no match, stageInfo is still replaced but
        // selectedTab keeps its value.
        if (stageInfo == null || !stageInfo.getStageId().equals(njInfo.getStageId())) {
            stageInfo = njInfo;
            for (int i = 0; i < tabs.size(); i++) {
                if (stageInfo.getStageId().equals("" + tabs.get(i).getId())) {
                    selectedTab = i;
                    if (setPagerCurrent) {
                        // setCurrentItem triggers pageChangeCallback, which refreshes the tab
                        // strip.
                        viewPager.setCurrentItem(i);
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The analytics page name is this class's fully qualified name, paired with onPageEnd in
        // onPause.
        MobclickAgent.onPageStart(getClass().getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());
    }
}
