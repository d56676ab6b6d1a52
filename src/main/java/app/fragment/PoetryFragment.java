/*
 * Hosts four poetry sub-pages in a ViewPager tied to a custom TabLayout, starting on the tab given
 * by the "tabIndex" argument. loadData sets the titles and initial index, binds the views, then
 * calls setupViewPager. setupViewPager builds the adapter, links the tabs and restyles them with
 * spans, so the selected title is bold, larger and in the primary colour. titles drives the page
 * count, the tab labels and the bounds checks in styleTab, so it must be set before setupViewPager
 * runs.
 */
package app.fragment;

import androidx.core.content.ContextCompat;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.umeng.analytics.MobclickAgent;
import com.fenvorix.spk.R;
import com.fenvorix.spk.base.BaseFragment;
import com.fenvorix.spk.widget.tab.TabLayout;

public class PoetryFragment extends BaseFragment
{
    public TabLayout tabLayout;
    public ViewPager viewPager;
    public String[] titles;
    /**
     * Index requested through the "tabIndex" argument; out-of-range values fall back to 0 in
     * setupViewPager.
     */
    public int initialTab;

    public final void setupViewPager()
    {
        // With four pages, a limit of 4 keeps every page alive once created instead of destroying
        // off-screen ones.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(new androidx.fragment.app.FragmentPagerAdapter(getChildFragmentManager())
        {

            @Override
            public int getCount() { return titles.length; }

            @Override
            public Fragment getItem(int position)
            {
                // Page order must match the order of titles, since the tab labels come from titles
                // by the same position.
                switch (position)
                {
                    case 0: return new HotPoetryFragment();
                    case 1: return new TypePoetryFragment();
                    case 2: return new CaodaiPoetryFragment();
                    case 3: return new FormPoetryFragment();
                    default: return null;
                }
            }

            @Override
            public CharSequence getPageTitle(int position) { return titles[position]; }
        });

        tabLayout.setupWithViewPager(viewPager);

        // Style tabs: selected = bold + large, unselected = normal + small
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
        {
            @Override
            public void onTabReselected(TabLayout.Tab t1) { }
            @Override
            public void onTabSelected(TabLayout.Tab t1) { styleTab(t1, true); }
            @Override
            public void onTabUnselected(TabLayout.Tab t1) { styleTab(t1, false); }
        });

        // Example: a tabIndex of 7 or -1 with four titles starts on tab 0. All tabs are then
        // styled directly to set the starting look, whichever selection callbacks fire.
        int idx = (initialTab >= 0 && initialTab < titles.length) ? initialTab : 0;
        viewPager.setCurrentItem(idx, false);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            styleTab(tabLayout.getTabAt(i), i == idx);
        }
    }

    /** Switch to the tab at index i (0=热门, 1=类型, 2=作者, 3=形式). */
    public void selectTab(int i)
    {
        viewPager.setCurrentItem(i);
    }

    public final void styleTab(TabLayout.Tab tab, boolean selected)
    {
        // Skips null tabs, a detached fragment (the colour lookup needs the activity) and
        // positions outside titles.
        if (tab == null || getActivity() == null) return;
        int pos = tab.getPosition();
        if (pos < 0 || pos >= titles.length) return;
        SpannableString ss = new SpannableString(titles[pos]);
        int len = ss.length();
        ss.setSpan(new StyleSpan(selected ? Typeface.BOLD : Typeface.NORMAL),
                0, len, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Sizes are in dp because the second argument is true: 20 when selected, 16 otherwise.
        // Each span covers the whole title.
        ss.setSpan(new AbsoluteSizeSpan(selected ? 20 : 16, true),
                0, len, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(
                        ContextCompat.getColor(getActivity(),
                                selected ? R.color.colorPrimary : R.color.text_primary_black)),
                0, len, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        tab.setText(ss);
    }

    @Override
    public void loadData()
    {
        super.loadData();
        titles = new String[]{"热门", "类型", "作者", "形式"};
        // Without arguments, initialTab keeps its field default of 0.
        if (getArguments() != null) {
            initialTab = getArguments().getInt("tabIndex", 0);
        }
        tabLayout = rootView.findViewById(R.id.tab_inner);
        viewPager = rootView.findViewById(R.id.vp_poetry);
        setupViewPager();
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.frag_poetry;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd("PoetryFragment");
    }

    @Override
    public void onResume()
    {
        super.onResume();
        MobclickAgent.onPageStart("PoetryFragment");
    }
}
