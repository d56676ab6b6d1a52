/*
 * Shows practice records split by subject: a horizontal tab strip and a ViewPager2 with one
 * PracticeRecordFragment page per subject, both built from the subject list the presenter returns.
 * initData binds the views, builds the tabs, requests the subjects and registers the page
 * callback; onSubjectsLoaded fills the list and calls setupPages. selectedIndex is shared state: a
 * tab click sets it and moves the pager, and a swipe sets it and redraws the tabs, which keeps the
 * two in step. The record, error and message callbacks are left empty here.
 */
package com.fenvorix.spk.ui.aty;

import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.adapter.FragmentListStateAdapter;
import com.fenvorix.spk.mvp.practicerecord.PracticeRecordFragment;
import practicerecord.PracticeRecordView;

import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.fenvorix.spk.R;
import com.fenvorix.spk.base.BaseMvpActivity;
import com.fenvorix.spk.model.BasePage;
import com.fenvorix.spk.model.PracticeRecordInfo;
import com.fenvorix.spk.model.xkw.XkwXkInfo;
import com.fenvorix.spk.mvp.practicerecord.PracticeRecordPresenter;
import com.fenvorix.spk.widget.CenterLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class PracticeRecordActivity extends BaseMvpActivity<PracticeRecordPresenter> implements PracticeRecordView {

    public CommonAdapter<XkwXkInfo> tabAdapter;
    /**
     * Backing list of tabAdapter, changed only in place, which is why it can be final.
     */
    public final List<XkwXkInfo> subjects = new ArrayList<>();
    public int selectedIndex = 0;
    public RecyclerView tabRecycler;
    public ViewPager2 viewPager;

    private void initTabAdapter() {
        tabAdapter = new CommonAdapter<XkwXkInfo>(this, R.layout.item_subject, subjects) {
            @Override
            public void convert(ViewHolder holder, XkwXkInfo subject, int position) {
                TextView itemText = holder.getView(R.id.view_subject_item_tv);
                View bottomLine = holder.getView(R.id.view_subject_item_line);
                // The selected tab shows 18sp text with its underline. The others show 16sp with
                // the line INVISIBLE, which keeps its space so the tab height does not change.
                itemText.setSelected(selectedIndex == position);
                if (selectedIndex == position) {
                    bottomLine.setVisibility(View.VISIBLE);
                    itemText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
                } else {
                    bottomLine.setVisibility(View.INVISIBLE);
                    itemText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
                }
                itemText.setText(subject.getName());
            }
        };
        tabAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                selectedIndex = position;
                // A full redraw, because both the old and the new selected tab change their look.
                tabAdapter.notifyDataSetChanged();
                tabRecycler.smoothScrollToPosition(position);
                // Moving the pager to a different page also fires pageChangeListener, which sets
                // the same index again.
                viewPager.setCurrentItem(position);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        CenterLayoutManager layoutManager = new CenterLayoutManager(this, RecyclerView.HORIZONTAL, false, true);
        tabRecycler.setLayoutManager(layoutManager);
        tabRecycler.setAdapter(tabAdapter);
    }

    @Override
    public void initListeners() {
        titleBar.setTitleMainText(getString(R.string.text_practice_record))
                .setTitleMainTextFakeBold(true)
                .setTitleMainTextSize(18.0F);
    }

    @Override
    public PracticeRecordPresenter createPresenter() {
        return new PracticeRecordPresenter(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_practice_record;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        tabRecycler = findViewById(R.id.activity_combos_tab_recycler);
        viewPager = findViewById(R.id.activity_combos_view_pager);
        initTabAdapter();
        // The answer arrives through onSubjectsLoaded, which builds the tabs and pages.
        getPresenter().getSubjectList();
        viewPager.registerOnPageChangeCallback(pageChangeListener);
    }

    @Override
    public void onSubjectsLoaded(List<XkwXkInfo> subjectList) {
        try {
            subjects.clear();
            subjects.addAll(subjectList);
            tabAdapter.notifyDataSetChanged();
            // Every load rebuilds all pages with a fresh adapter.
            setupPages(subjects);
        } catch (NullPointerException e) {
            Log.e("SPK_NAIN", "variable not attached");
        }
    }

    public final void setupPages(List<XkwXkInfo> subjectList) {
        List<Fragment> fragments = new ArrayList<>();
        for (int i = 0; i < subjectList.size(); i++) {
            // Pages are made in list order, so pager position i matches tab i.
            fragments.add(PracticeRecordFragment.newInstance(subjectList.get(i).getId()));
        }
        FragmentListStateAdapter adapter = new FragmentListStateAdapter(this, fragments);
        viewPager.setAdapter(adapter);
        // Posted so the saved selectedIndex is applied after the new adapter has been handled by
        // the pager.
        viewPager.post(this::selectCurrentPage);
        // Keeps every subject page alive. ViewPager2 rejects limits below 1 other than its default
        // value, so with 0 subjects the max turns 0 into 1 instead of throwing.
        viewPager.setOffscreenPageLimit(Math.max(1, subjectList.size()));
    }

    @Override
    public void onRecordsLoaded(BasePage<PracticeRecordInfo> infos) {

    }

    @Override
    public void onShowError(String msg) {

    }

    @Override
    public void onShowMessage(String msg) {

    }

    /**
     * Handles swipes, keeping the tab highlight and scroll position on the shown page.
     */
    public ViewPager2.OnPageChangeCallback pageChangeListener = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            selectedIndex = position;
            tabAdapter.notifyDataSetChanged();
            tabRecycler.smoothScrollToPosition(position);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The callback is removed on destroy because the pager was given it in initData.
        viewPager.unregisterOnPageChangeCallback(pageChangeListener);
    }

    public final void selectCurrentPage() {
        // Jumps without animation.
        viewPager.setCurrentItem(selectedIndex, false);
    }
}
