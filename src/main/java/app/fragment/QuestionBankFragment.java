/*
 * Holds two pages in a ViewPager, a QuestionListFragment and a PracticeFragment, kept in step with
 * a two-segment tab bar. Choosing a tab moves the pager, and swiping a page moves the tab.
 */
package app.fragment;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.umeng.analytics.MobclickAgent;
import com.fenvorix.spk.R;
import com.fenvorix.spk.base.BaseFragment;

public class QuestionBankFragment extends BaseFragment {
    public SegmentTabLayout segmentTabs;
    public ViewPager viewPager;

    public final String[] tabTitles = {"高中真题", "高中练习"};

    @Override
    public int getLayoutId() {
        return R.layout.fragment_question_bank;
    }

    /**
     * The views must be found before setTabData. The two titles line up with getCount's 2 pages by
     * position.
     */
    @Override
    public void loadData() {
        segmentTabs = rootView.findViewById(R.id.segmentTabs);
        viewPager = rootView.findViewById(R.id.viewPager);
        segmentTabs.setTabData(tabTitles);
        segmentTabs.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
        viewPager.setAdapter(new androidx.fragment.app.FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public Fragment getItem(int position) {
                // Position 0 is the question list; every other position, in practice 1, is the
                // practice page.
                if (position == 0) {
                    return new QuestionListFragment();
                }
                return new PracticeFragment();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Tab labels come from tabTitles on the segment bar, so the pager supplies empty
                // titles.
                return "";
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                segmentTabs.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Analytics page tracking, paired with the matching start in onResume.
     */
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
}
