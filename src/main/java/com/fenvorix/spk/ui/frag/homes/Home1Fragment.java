/*
 * Shows a row of subject tabs kept in step with a ViewPager2 of pages for the grade the app has
 * selected. loadData binds the views and builds the tab adapter over the shared subjectList. It
 * then reads the stored grade and asks the presenter for the criteria list. When that list
 * arrives, the matching grade's subjects become tabs, a leading home tab is added, and one page is
 * built per tab. Tab clicks move the pager, page changes redraw and recenter the tabs, and both go
 * through selectedIndex; EventBus grade and network events reload everything.
 */
package com.fenvorix.spk.ui.frag.homes;

import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.fenvorix.spk.App;
import com.fenvorix.spk.R;
import com.fenvorix.spk.adapter.FragmentStateAdapterImpl;
import com.fenvorix.spk.base.BaseMvpFragment;
import com.fenvorix.spk.event.NetEvent;
import com.fenvorix.spk.gankao.model.response.GradesModel;
import com.fenvorix.spk.gankao.mvp.criteria.CriteriaPresenter;
import com.fenvorix.spk.gankao.mvp.criteria.CriteriaView;
import com.fenvorix.spk.gankao.page.activity.CriteriaChoseActivity;
import com.fenvorix.spk.ui.aty.CustomerServiceActivity;
import com.fenvorix.spk.widget.CenterLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class Home1Fragment extends BaseMvpFragment<CriteriaPresenter> implements CriteriaView {

    public TextView titleText;
    public RecyclerView tabRecyclerView;
    public ViewPager2 viewPager;

    public CommonAdapter<GradesModel> tabAdapter;
    public List<GradesModel> subjectList;
    public GradesModel currentGrade;
    public int selectedIndex = 0;
    public int scrollState = 0;

    /**
     * scrollState latches DRAGGING: once a drag is recorded, later states such as settling are
     * ignored until onPageSelected resets it to IDLE. Example: the user drags to page 3, state 1
     * is stored, then onPageSelected(3) sets selectedIndex to 3 and scrollState back to 0.
     */
    public ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageScrollStateChanged(int state) {
            if (ViewPager2.SCROLL_STATE_DRAGGING != scrollState) {
                scrollState = state;
            }
        }

        @Override
        public void onPageSelected(int position) {
            tabAdapter.notifyDataSetChanged();
            tabRecyclerView.smoothScrollToPosition(position);
            // Only a user drag updates selectedIndex here; a tab click has already set
            // selectedIndex before calling setCurrentItem.
            if (scrollState == ViewPager2.SCROLL_STATE_DRAGGING) {
                scrollState = ViewPager2.SCROLL_STATE_IDLE;
                selectedIndex = position;
                tabRecyclerView.smoothScrollToPosition(selectedIndex);
            }
        }
    };

    private void initViews() {
        titleText = rootView.findViewById(R.id.frg_home_one_title_text);
        tabRecyclerView = rootView.findViewById(R.id.frg_home_one_tab_recy);
        viewPager = rootView.findViewById(R.id.frg_main_home_one_view_pager);
        rootView.findViewById(R.id.frg_home_one_criteria).setOnClickListener(this::onCriteriaClick);
        rootView.findViewById(R.id.frg_main_home_one_customer_service).setOnClickListener(this::onCustomerServiceClick);
        // Registered here and removed in onDestroyView.
        viewPager.registerOnPageChangeCallback(pageChangeCallback);
    }

    private void onCriteriaClick(View view) {
        if (activity != null) {
            activity.launchActivity(CriteriaChoseActivity.class);
        }
    }

    private void onCustomerServiceClick(View view) {
        if (activity != null) {
            activity.launchActivity(CustomerServiceActivity.class);
        }
    }

    @Override
    public CriteriaPresenter createPresenter() {
        return new CriteriaPresenter(this);
    }

    /**
     * Without a context this returns early and leaves tabAdapter null. Otherwise the adapter holds
     * the same list object as subjectList, so later clear and add calls followed by a notify
     * change the visible tabs.
     */
    public final void initTabs() {
        if (getContext() == null) return;
        subjectList = new ArrayList<>();
        tabAdapter = new CommonAdapter<GradesModel>(getContext(),
                R.layout.layout_main_home_one_tabs_item, subjectList) {
            @Override
            public void convert(ViewHolder holder, GradesModel subject, int position) {
                TextView itemTitle = holder.getView(R.id.layout_main_home_one_tab_item_text);
                View itemSeletor = holder.getView(R.id.layout_main_home_one_tab_item_selector);
                // The selected tab is drawn at 18sp with its indicator visible; the others are
                // drawn at 16sp with the indicator INVISIBLE, so it still takes up space.
                itemTitle.setSelected(selectedIndex == position);
                if (selectedIndex == position) {
                    itemSeletor.setVisibility(View.VISIBLE);
                    itemTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                } else {
                    itemSeletor.setVisibility(View.INVISIBLE);
                    itemTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                }
                itemTitle.setText(subject.getName());
            }
        };
        tabAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int pos) {
                // The index is set first so that the rebind, the scroll and the pager all use the
                // new tab.
                selectedIndex = pos;
                tabAdapter.notifyDataSetChanged();
                tabRecyclerView.smoothScrollToPosition(selectedIndex);
                viewPager.setCurrentItem(selectedIndex);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int pos) {
                return false;
            }
        });
        CenterLayoutManager centerLayoutManager = new CenterLayoutManager(
                getContext(), LinearLayoutManager.HORIZONTAL, false, true);
        tabRecyclerView.setLayoutManager(centerLayoutManager);
        tabRecyclerView.setAdapter(tabAdapter);
    }

    public final void restoreViewPagerPosition() {
        // Jumps without animation.
        viewPager.setCurrentItem(selectedIndex, false);
    }

    public final void loadCurrentGrade() {
        // If no grade is stored, nothing is requested and the title keeps its old text.
        currentGrade = App.getSelectedGrade();
        if (currentGrade != null) {
            titleText.setText(currentGrade.getName());
            requestCriteria();
        }
    }

    public final void requestCriteria() {
        if (currentGrade != null) {
            getPresenter().getCriteriaList();
        }
    }

    /**
     * Failures are ignored, so the tabs and pages keep their previous content.
     */
    @Override
    public void getCriteriaListFailure(String message) {

    }

    @Override
    public void getCriteriaListSuccess(List<GradesModel> result) {
        // A NullPointerException anywhere in the update is logged and the rest of the update is
        // dropped.
        try {
            subjectList.clear();
            if (currentGrade != null && result != null) {
                for (GradesModel gradeModel : result) {
                    // The first grade with an equal id is used; if its subjects are null, the list
                    // stays empty.
                    if (currentGrade.getId().equals(gradeModel.getId())) {
                        if (gradeModel.getSubjects() != null) {
                            subjectList.addAll(gradeModel.getSubjects());
                        }
                        break;
                    }
                }
            }
            // With no matching grade or no subjects, the tabs and pages are emptied and no
            // home tab is added.
            if (subjectList.isEmpty()) {
                selectedIndex = 0;
                tabAdapter.notifyDataSetChanged();
                viewPager.setAdapter(null);
                return;
            }
            // The home tab reuses the first subject's id. Example: subjects A(id 7) and B(id 9)
            // give the tabs home(7), A(7), B(9) and the pages Home2(7), Home3(7), Home3(9).
            GradesModel homeTitle = new GradesModel(subjectList.get(0).getId(), "首页");
            subjectList.add(0, homeTitle);
            // Each reload goes back to the first tab.
            selectedIndex = 0;
            tabAdapter.notifyDataSetChanged();
            setupPages(subjectList);
        } catch (NullPointerException e) {
            Log.e("JZJY_NAIN", "variable not attached");
        }
    }

    public final void setupPages(List<GradesModel> subjectList) {
        if (subjectList.isEmpty()) return;
        List<Fragment> fragments = new ArrayList<>();
        Home2Fragment home2Fragment = Home2Fragment.newInstance(subjectList.get(0).getId());
        fragments.add(home2Fragment);
        for (int i = 1; i < subjectList.size(); i++) {
            fragments.add(Home3Fragment.newInstance(subjectList.get(i).getId()));
        }
        viewPager.setAdapter(new FragmentStateAdapterImpl(activity, fragments));
        // Posting delays the jump until after the new adapter has been attached; after a reload
        // selectedIndex is 0.
        viewPager.post(this::restoreViewPagerPosition);
        tabRecyclerView.smoothScrollToPosition(selectedIndex);
    }

    @Override
    public void loadData() {
        super.loadData();
        // Order matters: initTabs uses tabRecyclerView from initViews, and the criteria callback
        // clears subjectList, which initTabs creates.
        initViews();
        initTabs();
        loadCurrentGrade();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
    }

    @Subscribe
    public void onEvent(GradesModel gradesModel) {
        // A grade with the same id as the current one is ignored, so repeated events do not
        // trigger a new request.
        if (this.currentGrade == null || !this.currentGrade.getId().equals(gradesModel.getId())) {
            this.currentGrade = gradesModel;
            titleText.setText(currentGrade.getName());
            requestCriteria();
        }
    }

    @Subscribe
    public void onNet(NetEvent event) {
        // Unlike onEvent, this always re-reads the stored grade and requests again, even when the
        // grade is unchanged.
        loadCurrentGrade();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home_one;
    }
}
