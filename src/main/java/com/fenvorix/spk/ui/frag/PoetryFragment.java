/*
 * Shows a pager of four child fragments under a custom tab bar, with titles from tabTitles.
 * loadData sets the titles and looks up the views, then setupViewPager wires the adapter, the tab
 * bar and a tab listener, so the titles must exist before the adapter reads their length. The
 * listener replaces each tab's label with a hand-built bold or regular TextView, and tab 0 gets
 * the bold one directly at setup.
 */
package com.fenvorix.spk.ui.frag;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.umeng.analytics.MobclickAgent;
import com.fenvorix.spk.R;
import com.fenvorix.spk.base.BaseFragment;
import com.fenvorix.spk.widget.tab.TabLayout;

public class PoetryFragment extends BaseFragment {

    public String[] tabTitles;
    public TabLayout tabLayout;
    public ViewPager viewPager;

    @Override
    public int getLayoutId() {
        return R.layout.frag_poetry;
    }

    @Override
    public void loadData() {
        super.loadData();
        // The number of titles sets getCount, so it must stay equal to the four cases in getItem.
        tabTitles = new String[]{"热门", "类型", "作者", "形式"};
        tabLayout = rootView.findViewById(R.id.tab_layout);
        viewPager = rootView.findViewById(R.id.view_pager);
        setupViewPager();
    }

    public final void setupViewPager() {
        // A limit of 4 covers every other page from any position, so none of the four child
        // fragments is destroyed while switching pages.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Any position above 3 would return null; getCount keeps requests within 0–3 as
                // long as there are four titles.
                Fragment fragment = null;
                switch (position) {
                    case 0:
                        fragment = new HotPoetryFragment();
                        break;
                    case 1:
                        fragment = new TypePoetryFragment();
                        break;
                    case 2:
                        fragment = new PoetsPoetryFragment();
                        break;
                    case 3:
                        fragment = new FormPoetryFragment();
                        break;
                }

                return fragment;
            }

            @Override
            public int getCount() {
                return tabTitles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles[position];
            }
        });
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.a(new TabLayout.OnTabSelectedListener() {
            @Override
            public void a(TabLayout.Tab tab) {

            }

            @Override
            public void b(TabLayout.Tab tab) {
                // Callbacks b and c both pass null to tab.k before installing a new TextView. b
                // builds the bold view when tab.f() is true, and c always builds the regular one.
                tab.k(null);
                if (tab.f()) {
                    createBoldTabView(tab);
                } else {
                    /**
                     *  创建常规tab item
                     */
                    TextView textView = new TextView(getActivity());
                    // applyDimension with COMPLEX_UNIT_PX returns 16 unchanged, and setTextSize
                    // then reads it as sp, giving 16sp regular text on any screen density.
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 16, getActivity().getResources().getDisplayMetrics()));
                    textView.setTypeface(Typeface.DEFAULT);
                    textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_option));
                    textView.setText(tab.e());
                    textView.setGravity(Gravity.CENTER);
                    tab.k(textView);
                }
            }

            @Override
            public void c(TabLayout.Tab tab) {
                tab.k(null);
                /**
                 *  创建常规tab item
                 */
                TextView textView = new TextView(getActivity());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 16, getActivity().getResources().getDisplayMetrics()));
                textView.setTypeface(Typeface.DEFAULT);
                textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_option));
                textView.setText(tab.e());
                textView.setGravity(Gravity.CENTER);
                tab.k(textView);
            }

        });
        // Tab 0 gets the bold view at setup rather than waiting for a listener call.
        TabLayout.Tab tab = tabLayout.t(0);
        createBoldTabView(tab);
    }

    public void selectPage(int position) {
        // ViewPager clamps the position into 0–3, so an out-of-range value selects the nearest end
        // page.
        viewPager.setCurrentItem(position);
    }

    /**
     * 创建加粗 tab item
     */
    public final void createBoldTabView(TabLayout.Tab tab) {
        TextView boldTan = new TextView(getActivity());
        // The same px-to-sp pass-through as the regular view makes this label 20sp; it is centred
        // only horizontally, unlike the fully centred regular label.
        boldTan.setTextSize(TypedValue.COMPLEX_UNIT_SP, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 20, getResources().getDisplayMetrics()));
        boldTan.setTypeface(Typeface.DEFAULT_BOLD);
        boldTan.setGravity(Gravity.CENTER_HORIZONTAL);
        boldTan.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark));
        boldTan.setText(tab.e());
        // 调用setCustomView给tabItem设置自定义View
        tab.k(boldTan);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onPageStart in onResume under the same page name.
        MobclickAgent.onPageEnd("PoetryFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("PoetryFragment");
    }
}
