/*
 * Shows a horizontal strip of subject tabs kept in step with a ViewPager2 that holds one
 * ChapterListFragment per subject. loadData binds the views, builds the tab adapter, asks the
 * presenter for subjects and registers the page callback; onSubjectsLoaded fills the shared
 * subjects list and builds the pages. selectedIndex is the single shared position: tab clicks and
 * page swipes both write it, and the tab adapter reads it to highlight. A NetEvent retries the
 * subject request while no subjects are loaded.
 */
package com.fenvorix.spk.ui.frag;

import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.fenvorix.spk.R;
import com.fenvorix.spk.adapter.FragmentStateAdapterImpl;
import com.fenvorix.spk.base.BaseMvpFragment;
import com.fenvorix.spk.event.NetEvent;
import com.fenvorix.spk.model.xkw.XkwXkInfo;
import com.fenvorix.spk.mvp.synpractice.SynPracticePresenter;
import com.fenvorix.spk.widget.CenterLayoutManager;

import java.util.ArrayList;
import java.util.List;

import synpractice.SynPracticeView;

import org.greenrobot.eventbus.Subscribe;

public class SynPracticeFragment extends BaseMvpFragment<SynPracticePresenter> implements SynPracticeView {

    public RecyclerView tabRecycler;
    public ViewPager2 viewPager;
    /**
     * Final because the tab adapter keeps this list instance; it is refilled in place, never
     * replaced.
     */
    public final List<XkwXkInfo> subjects = new ArrayList<>();
    public CommonAdapter<XkwXkInfo> tabAdapter;
    public int selectedIndex = 0;

    /**
     * A swipe updates selectedIndex, redraws every tab's highlight and scrolls the strip to the
     * chosen tab.
     */
    public ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            selectedIndex = position;
            tabAdapter.notifyDataSetChanged();
            tabRecycler.smoothScrollToPosition(position);
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.fragment_syn;
    }

    private void initTabs() {
        tabAdapter = new CommonAdapter<XkwXkInfo>(getContext(), R.layout.item_tab_syn, subjects) {
            @Override
            public void convert(ViewHolder holder, XkwXkInfo item, int position) {
                TextView tabText = holder.getView(R.id.tabText);
                View tabIndicator = holder.getView(R.id.tabIndicator);

                // The selected tab gets 18sp text and a visible indicator, the others 16sp;
                // INVISIBLE rather than GONE keeps the indicator's space reserved.
                tabText.setSelected(selectedIndex == position);
                if (selectedIndex == position) {
                    tabIndicator.setVisibility(View.VISIBLE);
                    tabText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
                } else {
                    tabIndicator.setVisibility(View.INVISIBLE);
                    tabText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
                }

                tabText.setText(item.getName());
            }
        };
        tabAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // The strip is updated here, and setCurrentItem with smooth scrolling then fires
                // onPageSelected, which repeats the same updates for the same position.
                selectedIndex = position;
                tabAdapter.notifyDataSetChanged();
                tabRecycler.smoothScrollToPosition(position);
                viewPager.setCurrentItem(position);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        CenterLayoutManager manager = new CenterLayoutManager(getContext(), RecyclerView.HORIZONTAL, false, true);
        tabRecycler.setLayoutManager(manager);
        tabRecycler.setAdapter(tabAdapter);
    }

    private void syncPagerPosition() {
        // Jumps without animation so the pager shows the tab already marked selected.
        viewPager.setCurrentItem(selectedIndex, false);
    }

    private void initChapterPages(List<XkwXkInfo> subjects) {
        // Builds a fresh fragment list and adapter on each load, one ChapterListFragment per
        // subject given its id and name.
        List<Fragment> fragments = new ArrayList<>();
        for (int i = 0; i < subjects.size(); i++) {
            fragments.add(ChapterListFragment.newInstance(subjects.get(i).getId(), subjects.get(i).getName()));
        }
        FragmentStateAdapterImpl adapter = new FragmentStateAdapterImpl(activity, fragments);
        viewPager.setAdapter(adapter);
        // Posted to the view's queue so the jump runs after the new adapter has been attached.
        viewPager.post(this::syncPagerPosition);
        // ViewPager2 rejects limits below 1 other than its default constant, so an empty list
        // still passes 1; otherwise every subject page is kept alive.
        viewPager.setOffscreenPageLimit(Math.max(1, subjects.size()));
    }

    @Override
    public SynPracticePresenter createPresenter() {
        return new SynPracticePresenter(this);
    }

    @Override
    public void loadData() {
        tabRecycler = rootView.findViewById(R.id.tab_recyclerView);
        viewPager = rootView.findViewById(R.id.viewPager);

        initTabs();

        getPresenter().getSubjectList();
        viewPager.registerOnPageChangeCallback(pageChangeCallback);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the callback once the view is destroyed.
        viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
    }

    @Subscribe
    public void onNet(NetEvent event) {
        // Retries only while no subjects have loaded and the fragment still has an activity.
        if (subjects.isEmpty() && getActivity() != null) {
            getPresenter().getSubjectList();
        }
    }

    @Override
    public void onSubjectsLoaded(List<XkwXkInfo> subjects) {
        try {
            // Refills the adapter's own list before notifying, then rebuilds the pages from it.
            this.subjects.clear();
            this.subjects.addAll(subjects);
            tabAdapter.notifyDataSetChanged();
            initChapterPages(this.subjects);
        } catch (NullPointerException e) {
            Log.e("SPK_NAIN", "variable not attached");
        }
    }

    @Override
    public void onSubjectsError(String msg) {
        // Errors are ignored here.
    }
}
