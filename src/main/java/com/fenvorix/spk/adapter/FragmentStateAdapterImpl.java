/*
 * Feeds a ViewPager2 from a caller-supplied list of fragments: createFragment returns the entry at
 * that index and the page count is the list size.
 */
package com.fenvorix.spk.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

public class FragmentStateAdapterImpl extends FragmentStateAdapter {
    /**
     * The list is held by reference, so later page lookups see any changes the caller makes to it.
     */
    public List<Fragment> fragments;

    public FragmentStateAdapterImpl(@NonNull FragmentActivity fragmentActivity, List<Fragment> fragments) {
        super(fragmentActivity);
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }
}
