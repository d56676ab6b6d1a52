/*
 * Backs a ViewPager tab strip with a list of fragments and optional titles, which setData replaces
 * together. getItemPosition always answers POSITION_NONE, so after notifyDataSetChanged the pager
 * drops every existing page and calls getItem again. That is what lets a replaced list take
 * effect.
 */
package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class FragmentTabAdapter extends FragmentStatePagerAdapter {

    public List<Fragment> fragments;
    public String[] titles;

    public FragmentTabAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    public FragmentTabAdapter(FragmentManager fm, List<Fragment> fragments, String[] titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }
    public void setData(List<Fragment> fragments, String[] titles) {
        this.fragments = fragments;
        this.titles = titles;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter. POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Returns an empty title when no titles were given or the array is shorter than the page
        // list. For example, with two titles, position 2 gets "".
        return titles == null || titles. length <= position? "": titles[position];
    }

}
