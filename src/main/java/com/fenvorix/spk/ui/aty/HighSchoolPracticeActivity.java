/*
 * Lists high-school practice items grouped under a row of scrollable type tabs built at runtime.
 * Loading runs in two steps through the presenter. First the type tree fills tabModels and the tab
 * row via showTabs, which selects the first tab; then selecting a tab derives a knowledge id and
 * requests the item list, shown in showTabsWithSelection. selectedId and listLoaded record how far
 * that chain got, so a NetEvent restarts it from the step that has not finished. Tapping an item
 * sends the user to log in, spends a trial attempt, posts an event or opens the practice screen.
 */
package com.fenvorix.spk.ui.aty;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ExpandableTabAdapter;
import app.practice.PracticeTabView;

import com.umeng.analytics.MobclickAgent;
import com.fenvorix.spk.App;
import com.fenvorix.spk.R;
import com.fenvorix.spk.base.BaseMvpActivity;
import com.fenvorix.spk.base.StringPair;
import com.fenvorix.spk.event.NetEvent;
import com.fenvorix.spk.login_mobile.LoginByPhoneActivity;
import com.fenvorix.spk.model.ChildBeanX;
import com.fenvorix.spk.model.PracticeTabModel;
import com.fenvorix.spk.mvp.practice.PracticePresenter;
import com.fenvorix.spk.utils.PrefsUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class HighSchoolPracticeActivity extends BaseMvpActivity<PracticePresenter> implements PracticeTabView {
    public HorizontalScrollView scrollView;
    public LinearLayout tabContainer;
    public TextView countText;
    public RecyclerView recyclerView;
    public ExpandableTabAdapter listAdapter;

    public final List<PracticeTabModel> tabModels = new ArrayList<>();
    public final List<TextView> tabViews = new ArrayList<>();

    /**
     * -1 means no tab has been selected yet.
     */
    public int selectedIndex = -1;
    /**
     * Knowledge id of the list last requested; empty before any selection or when the selected tab
     * has no usable child.
     */
    public String selectedId = "";
    /**
     * True once the list for selectedId has been shown; selectTab resets it on every tab change.
     */
    public boolean listLoaded;

    @Override
    public int getLayoutId() {
        return R.layout.aty_high_school_practice;
    }

    @Override
    public void initListeners() {
        titleBar.setTitleMainText(getString(R.string.title_practice));
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        scrollView = findViewById(R.id.tab_scroll);
        tabContainer = findViewById(R.id.tab_container);
        countText = findViewById(R.id.practice_count_text);
        recyclerView = findViewById(R.id.list_recycler);

        listAdapter = new ExpandableTabAdapter();
        // Item taps arrive in onPracticeClicked with a knowledge id and a type id.
        listAdapter.setListener(this::onPracticeClicked);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(listAdapter);

        loadTypeTree();
    }

    @Override
    public boolean shouldShowTitleDivider() {
        return false;
    }

    @Override
    public PracticePresenter createPresenter() {
        return new PracticePresenter(this);
    }

    @Subscribe
    public void onNet(NetEvent event) {
        // Without tabs the whole chain restarts from the type tree. With tabs but no loaded list,
        // only the list for the selected id is fetched again. If both steps are done, the event
        // does nothing.
        if (tabModels.isEmpty()) {
            loadTypeTree();
        } else if (!listLoaded && !TextUtils.isEmpty(selectedId)) {
            loadKnowTree(selectedId);
        }
    }

    @Override
    public void showTabs(List<PracticeTabModel> tabs) {
        hide(-1, "");
        // A null list counts as empty, leaving no tabs and no selection.
        tabModels.clear();
        if (tabs != null) {
            tabModels.addAll(tabs);
        }
        buildTabs();
        if (!tabModels.isEmpty()) {
            selectTab(0);
        }
    }

    @Override
    public void showTabsWithSelection(List<PracticeTabModel> tabs, int total) {
        hide(-1, "");
        listLoaded = true;
        // A null list becomes an empty adapter, and the count label is formatted from a string
        // resource with total.
        listAdapter.setData(tabs == null ? new ArrayList<>() : tabs);
        countText.setText(getString(R.string.service_some_problems_found, total));
    }

    @Override
    public void showToast4(String msg) {
        hide(-1, "");
    }

    @Override
    public void showError5(String msg) {
        hide(-1, "");
    }

    public final void loadTypeTree() {
        showLoading(getString(R.string.base_loading_title));
        getPresenter().loadExTypeTree();
    }

    public final void loadKnowTree(String id) {
        showLoading(getString(R.string.base_loading_title));
        getPresenter().loadExKnowTree(id);
    }

    public final void buildTabs() {
        tabContainer.removeAllViews();
        tabViews.clear();
        for (int i = 0; i < tabModels.size(); i++) {
            TextView tabView = new TextView(this);
            tabView.setText(tabModels.get(i).getTitle());
            tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tabView.setGravity(Gravity.CENTER);
            // Tabs are 33dp tall with 13dp side padding and a 10dp right margin, converted to
            // pixels by dpToPx.
            tabView.setPadding(dpToPx(13), 0, dpToPx(13), 0);
            tabView.setHeight(dpToPx(33));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    dpToPx(33)
            );
            params.rightMargin = dpToPx(10);
            tabView.setLayoutParams(params);
            int index = i;
            // index is a per-iteration copy, so each listener keeps its own tab position.
            tabView.setOnClickListener(v -> onTabClick(index, v));
            tabContainer.addView(tabView);
            tabViews.add(tabView);
        }
    }

    public final void selectTab(int index) {
        // Out-of-range indexes are ignored, which covers any index when there are no tabs.
        if (index < 0 || index >= tabModels.size()) {
            return;
        }
        selectedIndex = index;
        for (int i = 0; i < tabViews.size(); i++) {
            boolean active = i == index;
            TextView tabView = tabViews.get(i);
            tabView.setBackgroundResource(active
                    ? R.drawable.shape_high_school_tab_bg_selected
                    : R.drawable.shape_high_school_tab_bg_normal);
            tabView.setTextColor(getColor(active
                    ? R.color.high_school_practice_selected_text
                    : R.color.high_school_practice_normal_text));
        }
        // Every call, even for the tab already selected, clears listLoaded and requests the list
        // again.
        selectedId = pickFirstChildId(tabModels.get(index));
        listLoaded = false;
        loadKnowTree(selectedId);
        scheduleCenterTab(index);
    }

    public final void onTabClick(int index, View clickedView) {
        selectTab(index);
    }

    public final void scheduleCenterTab(int index) {
        if (scrollView == null || tabContainer == null || index < 0 || index >= tabViews.size()) {
            return;
        }
        TextView tabView = tabViews.get(index);
        // Deferred with post so the scroll runs later and newly added tabs can be measured first;
        // scrollToTab still returns early while widths are zero or all tabs fit.
        scrollView.post(() -> scrollToTab(tabView));
    }

    public final void scrollToTab(TextView tabView) {
        int scrollViewWidth = scrollView.getWidth();
        int containerWidth = tabContainer.getWidth();
        if (scrollViewWidth <= 0 || containerWidth <= scrollViewWidth) {
            return;
        }
        int left = tabView.getLeft();
        int tabWidth = tabView.getWidth();
        // Centers the tab, then clamps to the scroll range. Example: view width 400, row width
        // 1000, tab at left 700 with width 100 gives 700 - 150 = 550, within the maximum of 600. A
        // tab at left 50 gives -100, which is clamped to 0.
        int targetX = left - (scrollViewWidth - tabWidth) / 2;
        int maxScroll = containerWidth - scrollViewWidth;
        scrollView.smoothScrollTo(Math.max(0, Math.min(targetX, maxScroll)), 0);
    }

    public final String pickFirstChildId(PracticeTabModel tabModel) {
        if (tabModel == null || tabModel.getChild() == null || tabModel.getChild().isEmpty() || tabModel.getChild().get(0) == null) {
            return "";
        }
        String nextKnowId = tabModel.getChild().get(0).getId();
        // With getIsNnext() equal to 0, the id comes from the first grandchild across all
        // children, not the first child. Example: children A [a1, a2] and B [b1] give a1. If A has
        // no children, the result is b1. If no child has children, the result falls back to A.
        if (tabModel.getIsNnext() == 0) {
            List<ChildBeanX> leaves = new ArrayList<>();
            for (ChildBeanX child : tabModel.getChild()) {
                if (child != null && child.getChild() != null) {
                    leaves.addAll(child.getChild());
                }
            }
            if (!leaves.isEmpty() && leaves.get(0) != null) {
                nextKnowId = leaves.get(0).getId();
            }
        }
        return nextKnowId;
    }

    public final void onPracticeClicked(String knowId, String typeId) {
        if (TextUtils.isEmpty(knowId)) {
            return;
        }
        // Checks run in order: no user id goes to login, then any remaining trial, then the ads
        // setting for non-VIP users, and otherwise practice opens directly.
        if (TextUtils.isEmpty(App.getUserEntity().getId())) {
            launchActivity(LoginByPhoneActivity.class);
        } else if (PrefsUtils.getInt2(this, "PRACTICE_TRY_NUMB") > 0) {
            // use up one of the remaining trial attempts
            MobclickAgent.onEvent(this, "dati", "练习-进入答题页面");
            StartPracticeActivity.start(this, knowId, true);
            // The trial counter is read again and reduced by one after the screen starts; for
            // example 3 left becomes 2.
            PrefsUtils.putInt2(this, "PRACTICE_TRY_NUMB", PrefsUtils.getInt2(this, "PRACTICE_TRY_NUMB") - 1);
        } else if (PrefsUtils.getBoolean2(this, "PREFERENCE_OPEN_ADV") && (App.getUserEntity() == null || !App.getUserEntity().isVip())) {
            // No screen is opened here; the knowledge id and type id are posted as a StringPair
            // event instead.
            EventBus.getDefault().post(new StringPair(knowId, typeId));
        } else {
            MobclickAgent.onEvent(this, "dati", "练习-进入答题页面");
            StartPracticeActivity.startPractice(this, knowId);
        }
    }

    /**
     * Rounds to the nearest pixel; 13dp is 26px at density 2.0 and 19.5, rounded to 20, at density
     * 1.5.
     */
    private int dpToPx(int dp) {
        return Math.round(android.util.TypedValue.applyDimension(
                android.util.TypedValue.COMPLEX_UNIT_DIP,
                dp,
                getResources().getDisplayMetrics()
        ));
    }
}
