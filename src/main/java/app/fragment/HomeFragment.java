/*
 * Shows a horizontal row of subject tabs above a paged course list for one node, with data coming
 * back through the HomeKcPresenter view callbacks. loadData reads the optional "wkGradeId"
 * argument, binds the views, wires the refresh listeners and builds the course list. It then calls
 * loadInitialData, which starts from one of four sources: the preset node, the cached grade in
 * JalvilioMatchPresenter, a live match from App's grades model, or the fallback grade list.
 * showNjList, showSubjectList and showKbPage take the results. showSubjectList chooses nodeId and
 * the highlighted tab, then loads courses. showKbPage merges each page into courseList according
 * to the refresh layout's state. Tab clicks, callbacks and paging all share nodeId,
 * selectedItemId, subjectId and presetGradeId.
 */
package app.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CourseListAdapter;
import app.homebook.GradesPopup;
import app.listener.ItemClickListener;
import app.jalvilio.match.MatchView;
import app.jalvilio.match.JalvilioMatchPresenter;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.VirtualLayoutManager;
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
import com.fenvorix.spk.base.PresenterFragment;
import com.fenvorix.spk.event.NetEvent;
import com.fenvorix.spk.gankao.model.response.GradesModel;
import com.fenvorix.spk.holder.KbHolder;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.BasePage;
import com.fenvorix.spk.model.KbInfo;
import com.fenvorix.spk.model.NjInfo;
import com.fenvorix.spk.mvp.home.HomeKcPresenter;
import com.fenvorix.spk.ui.aty.KcDetails0Activity;
import com.fenvorix.spk.ui.aty.KcDetailsActivity;
import com.fenvorix.spk.utils.DensityUtils;
import com.fenvorix.spk.utils.LogUtils;
import com.fenvorix.spk.utils.PrefsUtils;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Course screen with a horizontal row of subject tabs above a paged course list; it also receives
 * grade and subject results from JalvilioMatchPresenter.
 */
public class HomeFragment extends PresenterFragment<HomeKcPresenter> implements MatchView {
    public RecyclerView mainList;
    public LoadingLayout loadingLayout;
    public SmartRefreshLayout refreshLayout;

    /**
     * courseList collects every page loaded so far. coursePage holds only the latest page, whose
     * count and page number decide whether load-more asks for another page.
     */
    public List<KbInfo> courseList;
    public BasePage<KbInfo> coursePage;
    public CommonAdapter<NjInfo> gradeAdapter;
    public RecyclerView gradeList;
    public DelegateAdapter delegateAdapter;
    public CourseListAdapter courseAdapter;
    /**
     * Backing list of gradeAdapter. It is final and refilled in place by showSubjectList, so the
     * adapter always sees the same list object.
     */
    public final List<NjInfo> gradeItems = new ArrayList<>();
    /**
     * Id of the highlighted tab. convert, the click handler and scrollToSelectedItem compare each
     * item's id with it.
     */
    public String selectedItemId = "";
    /**
     * Node passed to getKbList. It is set by a tab click, by the preset id in loadInitialData, or
     * by showSubjectList.
     */
    public String nodeId;
    /**
     * Subject id that showSubjectList tries to select. When it is empty or matches no item, the
     * first item is chosen.
     */
    public String subjectId = "";
    /**
     * Returned by getLastId and sent as the cursor argument on load-more requests. First-page
     * requests pass "" instead.
     */
    public String lastId = "";
    /**
     * Filled from the "wkGradeId" argument. When non-empty, the title bar is hidden, nodeId starts
     * as this id, and showSubjectList keeps nodeId while only highlighting the subject tab.
     */
    public String presetGradeId = "";

    /**
     * Builds the list layout for course cards: 10dp dividers and a 10dp margin on all four sides,
     * each converted to pixels by DensityUtils.
     */
    public final LayoutHelper createLayoutHelper() {
        LinearLayoutHelper layoutHelper = new LinearLayoutHelper();
        layoutHelper.setDividerHeight(DensityUtils.dpToPx(10.0F));
        layoutHelper.setMargin(
                DensityUtils.dpToPx(10.0F),
                DensityUtils.dpToPx(10.0F),
                DensityUtils.dpToPx(10.0F),
                DensityUtils.dpToPx(10.0F)
        );
        return layoutHelper;
    }

    public final String getLastId() {
        return lastId;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home_kc;
    }

    /**
     * Must run after bindViews because it uses mainList. The DelegateAdapter has courseAdapter as
     * its only sub-adapter, and showKbPage later fills courseAdapter's data list.
     */
    private void initCourseList() {
        courseList = new ArrayList<>();
        coursePage = new BasePage<>();

        VirtualLayoutManager layoutManager = new VirtualLayoutManager(activity);
        mainList.setLayoutManager(layoutManager);
        RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();
        mainList.setRecycledViewPool(viewPool);
        // Lets the shared pool keep up to 10 recycled views of view type 0.
        viewPool.setMaxRecycledViews(0, 10);
        delegateAdapter = new DelegateAdapter(layoutManager, false);

        courseAdapter = new CourseListAdapter<KbInfo>(activity)
                .setData(new ArrayList<>())
                .setLayoutHelper(createLayoutHelper())
                .setLayoutId(R.layout.item_home_kb)
                .setHolderClass(KbHolder.class)
                .setOnItemClickListener(new ItemClickListener<KbInfo>() {
                    @Override
                    public void onItemClick(View view, int position, KbInfo kbInfo) {
                        // Reports an analytics event carrying the course name before navigating.
                        Map<String, Object> params = new HashMap<>();
                        params.put("event_title", "首页-课程点击");
                        params.put("des", "点击去看课程视频");
                        params.put("name", kbInfo.getName());
                        MobclickAgent.onEventObject(activity, "shipin", params);
                        Bundle bundle = new Bundle();
                        bundle.putString("pId", kbInfo.getId());
                        // Both detail screens receive the course id under "pId". The preference
                        // decides which one opens: false opens KcDetails0Activity, true opens
                        // KcDetailsActivity.
                        if (!PrefsUtils.getBoolean2(activity, "PREFERENCE_OPEN_ADV")) {
                            activity.launchActivityWithBundle(KcDetails0Activity.class, bundle);
                        } else {
                            activity.launchActivityWithBundle(KcDetailsActivity.class, bundle);
                        }

                    }

                    @Override
                    public void onItemLongClick(View view, int position, KbInfo kbInfo) {
                    }
                });
        delegateAdapter.addAdapter(courseAdapter);
        mainList.setAdapter(delegateAdapter);
    }

    /**
     * Requests page 1 with an empty cursor for the current nodeId. showKbPage sees the layout
     * refreshing and replaces the list. Pull-to-refresh is disabled in initListeners, but
     * onReloadRequested still triggers this through autoRefresh.
     */
    private void onRefreshRequested(RefreshLayout refreshLayout) {
        if (getPresenter() != null) {
            getPresenter().getKbList(nodeId, "", 1);
        }
    }

    private void onReloadRequested(View view) {
        if (refreshLayout != null) {
            refreshLayout.autoRefresh();
        }
    }

    /**
     * Asks for the next page only while the total count exceeds what is loaded. For example, with
     * count 25, 20 items loaded and pageNo 2, page 3 is requested. Otherwise it just ends the
     * load-more state.
     */
    private void onLoadMoreRequested(RefreshLayout layout) {
        if (coursePage != null && coursePage.getCount() > courseList.size() && getPresenter() != null) {
            getPresenter().getKbList(nodeId, getLastId(), coursePage.getPageNo() + 1);
        } else if (refreshLayout != null) {
            refreshLayout.finishLoadMore(true);
        }
    }

    /**
     * Same request as a refresh but made outside the refresh layout. showKbPage then sees neither
     * refreshing nor loading and replaces the whole list.
     */
    private void loadCourses() {
        if (getPresenter() != null) {
            getPresenter().getKbList(nodeId, "", 1);
        }
    }

    /**
     * Needs refreshLayout and loadingLayout from bindViews. Pull-to-refresh gestures are turned
     * off, while load-more stays available.
     */
    private void initListeners() {
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnRefreshListener(this::onRefreshRequested);
        loadingLayout.setOnReloadListener(this::onReloadRequested);
        refreshLayout.setOnLoadMoreListener(this::onLoadMoreRequested);
    }

    /**
     * The adapter renders gradeItems directly. Each bind highlights the tab whose id equals
     * selectedItemId, so changing that field and calling notifyDataSetChanged moves the highlight.
     */
    public final void initGradeList() {
        gradeList = rootView.findViewById(R.id.gradeList);
        gradeAdapter = new CommonAdapter<NjInfo>(activity, R.layout.item_grade_tab, gradeItems) {
            @Override
            public void convert(ViewHolder holder, NjInfo item, int position) {
                TextView itemTab = holder.getView(R.id.itemTab);
                itemTab.setText(item.getCname());
                if (item.getId() != null && item.getId().equals(selectedItemId)) {
                    itemTab.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), android.R.color.white));
                    itemTab.setBackgroundResource(R.drawable.e27fb8ff_50);
                } else {
                    itemTab.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.gray_999999));
                    itemTab.setBackgroundResource(R.color.transparent);
                }
            }
        };
        gradeAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Ignores positions outside gradeItems, such as a click arriving while the list is
                // being refilled.
                if (position < 0 || position >= gradeItems.size()) {
                    return;
                }
                NjInfo selectedNj = gradeItems.get(position);
                if (selectedNj.getId() == null) {
                    return;
                }
                // In preset mode the loaded courses belong to the preset node, not the highlighted
                // subject. A click on the already highlighted tab must therefore still load it.
                // Example: preset "A", nodeId "A", highlighted "S": clicking S loads S and sets
                // nodeId to "S", so a second click on S is skipped.
                boolean forceRefreshPresetNode = !TextUtils.isEmpty(presetGradeId)
                        && presetGradeId.equals(nodeId);
                if (selectedNj.getId().equals(selectedItemId) && !forceRefreshPresetNode) {
                    return;
                }
                selectedItemId = selectedNj.getId();
                gradeAdapter.notifyDataSetChanged();
                scrollToSelectedItem();
                // nodeId has to be updated before loadCourses, which reads it.
                nodeId = selectedItemId;
                loadCourses();
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        gradeList.setLayoutManager(layoutManager);
        gradeList.setAdapter(gradeAdapter);
    }

    /**
     * Finds the index of the highlighted tab and centres it. Nothing happens if the list is
     * missing or empty, or if no item carries selectedItemId.
     */
    public final void scrollToSelectedItem() {
        if (gradeList == null || gradeItems.isEmpty()) {
            return;
        }
        int selectedPosition = -1;
        for (int i = 0; i < gradeItems.size(); i++) {
            if (gradeItems.get(i).getId() != null
                    && gradeItems.get(i).getId().equals(selectedItemId)) {
                selectedPosition = i;
                break;
            }
        }
        if (selectedPosition < 0) {
            return;
        }
        final int position = selectedPosition;
        // Posted to gradeList's queue so the scroll runs after pending layout work, when the list
        // and the tab views are more likely to have widths.
        gradeList.post(() -> scrollToCenter(position));
    }

    /**
     * Scrolls so the tab sits in the middle. The offset is half of the list width minus the item
     * width; for example, a 1080px list and a 200px tab give an offset of 440, so the tab spans
     * 440–640 around the centre at 540. An unlaid-out tab is assumed to be 56dp wide, and a list
     * of width 0 is left alone.
     */
    public final void scrollToCenter(int position) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) gradeList.getLayoutManager();
        if (layoutManager == null || gradeList.getWidth() <= 0) {
            return;
        }
        View child = layoutManager.findViewByPosition(position);
        int itemWidth = child != null && child.getWidth() > 0
                ? child.getWidth()
                : DensityUtils.dpToPx(56.0F);
        int padding = Math.max(0, (gradeList.getWidth() - itemWidth) / 2);
        layoutManager.scrollToPositionWithOffset(position, padding);
    }

    /**
     * Expects a non-null presenter; loadData checks this before calling. In preset mode it loads
     * courses for the preset node right away and also requests the tab row through
     * loadCachedKcList. Otherwise it tries the cached grade, then an asynchronous match, and
     * finally the default grade list.
     */
    public final void loadInitialData() {
        if (!TextUtils.isEmpty(presetGradeId)) {
            // 预设了直达节点时, 直接以它为节点加载课程.
            LogUtils.logVerbose("JALVILIO_MATCH", "微课页菜单直达节点: " + presetGradeId);
            nodeId = presetGradeId;
            subjectId = JalvilioMatchPresenter.getSubjectId();
            loadCourses();
            loadCachedKcList();
            return;
        }
        // 优先使用已缓存的年级/学科.
        String cachedGradeId = JalvilioMatchPresenter.getGradeId();
        String cachedSubjectId = JalvilioMatchPresenter.getSubjectId();
        if (!TextUtils.isEmpty(cachedGradeId)) {
            LogUtils.logVerbose("JALVILIO_MATCH", "微课页使用缓存: grade=" + cachedGradeId + ", subject=" + cachedSubjectId);
            subjectId = cachedSubjectId;
            getPresenter().getKcList(cachedGradeId);
            return;
        }
        // 缓存为空时按已选年级现场匹配.
        GradesModel gradesModel = App.getGradesModel();
        if (gradesModel != null && !TextUtils.isEmpty(gradesModel.getId())) {
            String term = getContext() == null ? "" : PrefsUtils.getString2(getContext(), "jalvilio_subject_name");
            // String.valueOf turns a null name into "null", and the replace turns that into an
            // empty string. It also strips any "null" text inside a real name.
            String grades = String.valueOf(gradesModel.getName()).replace("null", "");
            JalvilioMatchPresenter.getInstance().matchWithListener(GradesPopup.resolveLabel(gradesModel), grades, term, new JalvilioMatchPresenter.MatchListener() {
                @Override
                public void onSuccess(String gradeId, String subjectId) {
                    // The match answers asynchronously, possibly after the presenter has gone, so
                    // both callbacks bail out when it is null.
                    if (getPresenter() == null) {
                        return;
                    }
                    // The qualified field is required here because the parameter subjectId shadows
                    // it.
                    HomeFragment.this.subjectId = subjectId;
                    getPresenter().getKcList(gradeId);
                }

                @Override
                public void onError(String msg) {
                    if (getPresenter() == null) {
                        return;
                    }
                    LogUtils.logWarning("JALVILIO_MATCH", "微课页现场匹配失败, 走默认年级兜底: " + msg);
                    // With no parameter of that name in onError, this clears the field, so
                    // showSubjectList will default to the first item.
                    subjectId = "";
                    getPresenter().getNjList();
                }
            });
            return;
        }
        LogUtils.logWarning("JALVILIO_MATCH", "缓存为空且无赶考年级缓存, 走微课默认年级兜底");
        subjectId = "";
        getPresenter().getNjList();
    }

    /**
     * Takes the grade id from JalvilioMatchPresenter, or from App's stored NjInfo when that is
     * empty. Nothing is requested if neither provides an id.
     */
    public final void loadCachedKcList() {
        if (getPresenter() == null) {
            return;
        }
        String gradeId = JalvilioMatchPresenter.getGradeId();
        if (TextUtils.isEmpty(gradeId) && App.getNjInfo() != null) {
            gradeId = App.getNjInfo().getId();
        }
        if (!TextUtils.isEmpty(gradeId)) {
            getPresenter().getKcList(gradeId);
        }
    }

    /**
     * presetGradeId must be read before bindViews, which uses it for the title bar. The listeners
     * and course list must exist before any request, so callbacks find refreshLayout and
     * courseAdapter ready.
     */
    @Override
    public void loadData() {
        Bundle bundle = getArguments();
        presetGradeId = bundle != null ? bundle.getString("wkGradeId", "") : "";
        this.bindViews();
        this.initListeners();
        initCourseList();
        if (getPresenter() != null) {
            loadInitialData();
        }
    }

    private void bindViews() {
        mainList = rootView.findViewById(R.id.mainList);
        loadingLayout = rootView.findViewById(R.id.loadingLayout);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        View titleLayoutView = rootView.findViewById(R.id.titleLayout);
        if (titleLayoutView != null) {
            // 预设年级进入时隐藏标题栏.
            titleLayoutView.setVisibility(TextUtils.isEmpty(presetGradeId) ? View.VISIBLE : View.GONE);
        }
        initGradeList();
    }

    @Override
    public HomeKcPresenter createPresenter() {
        return new HomeKcPresenter(this);
    }

    /**
     * Uses the first child of the first returned entry as the default grade. It stores that grade
     * in preferences, reloads App's NjInfo and requests the subject list for it. Empty data or a
     * detached context does nothing, and any exception is only logged.
     */
    @Override
    public void showNjList(BaseModel<List<NjInfo>> data) {
        try {
            if (data.getData() != null && !data.getData().isEmpty() && data.getData().get(0).getChild() != null
                    && data.getData().get(0).getChild().size() > 0 && getContext() != null) {
                NjInfo njInfo = data.getData().get(0).getChild().get(0);
                PrefsUtils.putNjInfo(getContext(), njInfo);
                App.reloadNjInfo();
                getPresenter().getKcList(App.getNjInfo().getId());
            }
        } catch (Exception e) {
            Log.e("SPK_NAIN", "variable not attached");
        }
    }

    @Override
    public void showNjError(String msg) {
        // This marker message is shown as a generic "no content" warning instead of being
        // displayed raw.
        if ("com.fenvorix.spk.DATA_EMPTY".equals(msg)) {
            showWarning("没有任何内容");
        } else {
            showWarning(msg);
        }
    }

    /**
     * A refresh result replaces courseList, and a load-more result is appended. A result from
     * loadCourses arrives while neither is active and also replaces the list. For example, with
     * count 25, appending 5 items to 20 loaded gives 25 ≤ 25, so load-more ends through
     * finishLoadMore(true). A null page or list throws NullPointerException, which is logged, and
     * the adapter stays as it was.
     */
    @Override
    public void showKbPage(BaseModel<BasePage<KbInfo>> data) {
        try {
            coursePage = data.getData();
            if (refreshLayout.isRefreshing()) {
                refreshLayout.finishRefresh();
                courseList.clear();
                courseList.addAll(coursePage.getList());
            } else if (refreshLayout.isLoading()) {
                courseList.addAll(coursePage.getList());
                if (coursePage.getCount() <= courseList.size()) {
                    refreshLayout.finishLoadMore(true);
                } else {
                    refreshLayout.finishLoadMore();
                }
            } else {
                refreshLayout.finishRefresh();
                courseList.clear();
                courseList.addAll(coursePage.getList());
            }
            // The adapter keeps its own copy of the items, so it is rebuilt from courseList after
            // every merge.
            courseAdapter.getData().clear();
            if (courseList.size() > 0) {
                courseAdapter.getData().addAll(courseList);
            }
            courseAdapter.notifyDataSetChanged();
        } catch (NullPointerException e) {
            Log.e("SPK_NAIN", "variable not attached");
        }
    }

    @Override
    public void showKbError(String msg) {
        showWarning(TextUtils.isEmpty(msg) ? "未获取到年级信息，请返回首页重新选择教材" : msg);
    }

    /**
     * A failed course request empties the visible list instead of leaving the previous node's
     * courses.
     */
    @Override
    public void showCourseError(String msg) {
        try {
            courseAdapter.getData().clear();
            courseAdapter.notifyDataSetChanged();
        } catch (NullPointerException e) {
            Log.e("SPK_NAIN", "variable not attached");
        }
    }

    /**
     * Refills the tabs in place. The preset branch only highlights the subject matching subjectId,
     * leaving nodeId and the already loaded courses alone. Otherwise it chooses a node, highlights
     * it and loads its courses.
     */
    @Override
    public void showSubjectList(BaseModel<List<NjInfo>> data) {
        gradeItems.clear();
        if (data.getData() != null) {
            gradeItems.addAll(data.getData());
        }
        // This holds only until a tab click changes nodeId. After that, a new subject list goes
        // through the normal branch.
        if (!TextUtils.isEmpty(presetGradeId) && presetGradeId.equals(nodeId)) {
            // 预设节点进入时, 按已缓存学科选中对应项.
            selectedItemId = "";
            if (!TextUtils.isEmpty(subjectId)) {
                for (NjInfo item : gradeItems) {
                    if (item.getId() != null && item.getId().equals(subjectId)) {
                        selectedItemId = item.getId();
                        break;
                    }
                }
            }
            gradeAdapter.notifyDataSetChanged();
            scrollToSelectedItem();
            return;
        }
        List<NjInfo> nodeList = data.getData();
        // 优先选中与学科 ID 一致的项, 否则默认第一项.
        nodeId = "";
        if (nodeList != null) {
            for (NjInfo item : nodeList) {
                if (item != null && item.getId() != null && item.getId().equals(subjectId)) {
                    nodeId = item.getId();
                    break;
                }
            }
            if (TextUtils.isEmpty(nodeId) && !nodeList.isEmpty()) {
                nodeId = nodeList.get(0).getId();
            }
        }
        // Reached when the list is null or empty, or when the first item has no id. The tabs are
        // redrawn but no courses are requested.
        if (TextUtils.isEmpty(nodeId)) {
            showWarning("未获取到科目信息，请返回首页重新选择教材");
            gradeAdapter.notifyDataSetChanged();
            return;
        }
        selectedItemId = nodeId;
        gradeAdapter.notifyDataSetChanged();
        scrollToSelectedItem();
        loadCourses();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * On a NetEvent it reloads grade data. It fetches the default grade list when App has no
     * stored grade id, and otherwise requests the subject list for that grade.
     */
    @Subscribe
    public void onNet(NetEvent event) {
        if (App.getNjInfo() == null || TextUtils.isEmpty(App.getNjInfo().getId())) {
            getPresenter().getNjList();
        } else {
            getPresenter().getKcList(App.getNjInfo().getId());
        }
    }

    /**
     * Analytics page tracking: the page ends on pause and restarts on resume, so the two calls
     * stay paired.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("HomeFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("HomeFragment");
    }
}
