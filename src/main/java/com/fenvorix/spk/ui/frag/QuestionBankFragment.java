/*
 * Shows two child pages, QuestionFragment and PracticeFragment, in a ViewPager under a two-segment
 * tab bar. Listeners on both widgets keep them in step: a tab tap moves the pager, and a swipe
 * moves the selected tab. loadData reads views from rootView, so it has to run after the layout is
 * inflated. Resume and pause mark the page's start and end for Umeng analytics.
 */
package com.fenvorix.spk.ui.frag;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.umeng.analytics.MobclickAgent;
import com.fenvorix.spk.R;
import com.fenvorix.spk.base.BaseFragment;

/**
 * 题库碎片
 */
public class QuestionBankFragment extends BaseFragment {

    /**
     * 页签数组
     */
    public final String[] tabTitles = {"高中真题", "高中练习"};

    /**
     * 页签
     */
    public SegmentTabLayout tabLayout;

    /**
     * 分页视图
     */
    public ViewPager viewPager;

    @Override
    public void loadData() {
        tabLayout = rootView.findViewById(R.id.tab_segment);
        viewPager = rootView.findViewById(R.id.question_bank_page);
        tabLayout.setTabData(tabTitles);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {

            @Override
            public int getCount() {
                // Fixed at two to match the two entries in tabTitles, so a change to one has to be
                // matched in the other.
                return 2;
            }

            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Position 0 gets the exam-paper list, and every other position gets the practice
                // page.
                if (position == 0){
                    return  new QuestionFragment();
                }else {
                    return new PracticeFragment();
                }
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                // Titles are left empty because the SegmentTabLayout shows the labels, not the
                // pager.
                return "";
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the segment highlight on the swiped-to page, just as onTabSelect above
                // keeps the pager on the tapped tab.
                tabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("QuestionBankFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("QuestionBankFragment");
    }

    @Override
    public int getLayoutId() {
        return R.layout.question_bank_fragment;
    }
}
