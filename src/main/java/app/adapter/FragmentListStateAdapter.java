/*
 * Serves ViewPager2 pages from a list of fragments, one page per entry, returning the list's own
 * fragment for each position.
 */
package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

public class FragmentListStateAdapter extends FragmentStateAdapter {

    /**
     * Page order follows list order, and the count is read from the list on every call.
     */
    public List<Fragment> fragments;

    public FragmentListStateAdapter(FragmentActivity fragmentActivity, List<Fragment> fragments) {
        super(fragmentActivity);
        this.fragments = fragments;
    }

    @Override
    public Fragment createFragment(int position) {

        return fragments.get(position);

    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }

}
