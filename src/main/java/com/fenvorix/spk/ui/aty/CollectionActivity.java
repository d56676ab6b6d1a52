/*
 * Shows four collection tabs, each backed by its own fragment in one container, and switches
 * between them by hiding and showing the fragments rather than replacing them. The tab views,
 * underline views, fragment array and tag strings all share the same index order. On first launch
 * only tab 0 is added, and the others are added when first selected. After recreation, fragments
 * are found again by tag, and the current tab is taken from whichever restored fragment is still
 * visible. updateTabStyles keeps the text colour, bold style and underline in step with
 * currentIndex.
 */
package com.fenvorix.spk.ui.aty;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.fragment.CollectionBookFragment;
import app.fragment.CollectionBookFragment2;
import app.fragment.CollectionPaperFragment;
import app.fragment.PoetryCollectFragment;

import com.fenvorix.spk.R;
import com.fenvorix.spk.base.BaseActivity;

public class CollectionActivity extends BaseActivity {

    public TextView[] tabViews;
    public View[] tabIndicators;
    public Fragment[] fragments;
    public Fragment currentFragment;
    public int currentIndex = 0;

    @Override
    public void initTitleBar() {
        super.initTitleBar();
        titleBar.setTitleMainText(getString(R.string.collection));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_collection;
    }

    @Override
    public void initListeners() {
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The order here must match the fragments array and the tag list, since one index selects
        // all of them.
        tabViews = new TextView[]{
                findViewById(R.id.tab_book_gk),
                findViewById(R.id.tab_book),
                findViewById(R.id.tab_paper),
                findViewById(R.id.tab_poetry)
        };
        tabIndicators = new View[]{
                findViewById(R.id.tab_underline_book_gk),
                findViewById(R.id.tab_underline_book),
                findViewById(R.id.tab_underline_paper),
                findViewById(R.id.tab_underline_poetry)
        };

        for (int i = 0; i < tabViews.length; i++) {
            final int idx = i;
            tabViews[i].setOnClickListener(v -> onTabClick(idx, v));
        }

        fragments = new Fragment[4];
        fragments[0] = new CollectionBookFragment2();
        fragments[1] = new CollectionBookFragment();
        fragments[2] = new CollectionPaperFragment();
        fragments[3] = new PoetryCollectFragment();

        // These must match tagFor, because restore looks fragments up by the tags used when they
        // were added.
        String[] tags = new String[]{"tag_gkbook", "tag_course", "tag_paper", "tag_poetry"};

        if (savedInstanceState != null) {
            for (int i = 0; i < fragments.length; i++) {
                // keep the fresh instance for tabs that were never added before
                Fragment restored = getSupportFragmentManager().findFragmentByTag(tags[i]);
                if (restored != null) {
                    fragments[i] = restored;
                }
            }
            // Scanning from the end picks the highest-index fragment that is added and not hidden
            // as the current one.
            for (int i = fragments.length - 1; i >= 0; i--) {
                if (fragments[i] != null && fragments[i].isAdded() && !fragments[i].isHidden()) {
                    currentFragment = fragments[i];
                    currentIndex = i;
                    break;
                }
            }
        } else {
            // Later tabs are added lazily in selectTab, so only the first tab is added here.
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fl, fragments[0], tags[0])
                    .commit();
            currentFragment = fragments[0];
            currentIndex = 0;
        }
        updateTabStyles(currentIndex);
    }

    public final void onTabClick(int index, View v) {
        selectTab(index);
    }

    public final void selectTab(int index) {
        // Out-of-range indexes are ignored, and so is a tap on the tab that is already current.
        if (index < 0 || index >= fragments.length) return;
        if (currentFragment == fragments[index]) return;

        Fragment show = fragments[index];
        if (show == null) return;

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The old tab is hidden, not removed, so its fragment and state stay in the manager.
        transaction.hide(currentFragment);
        if (!show.isAdded()) {
            // A fragment being shown for the first time is added with its tag, which lets a
            // recreated activity find it again.
            transaction.add(R.id.fl, show, tagFor(index));
        } else {
            transaction.show(show);
        }
        transaction.commit();

        currentFragment = show;
        currentIndex = index;
        updateTabStyles(index);
    }

    /**
     * Any index other than 0 to 3 falls back to the poetry tag, though selectTab has already
     * rejected such indexes.
     */
    public final String tagFor(int index) {
        switch (index) {
            case 0: return "tag_gkbook";
            case 1: return "tag_course";
            case 2: return "tag_paper";
            case 3: return "tag_poetry";
            default: return "tag_poetry";
        }
    }

    public final void updateTabStyles(int selected) {
        int selectedColor = getResources().getColor(R.color.primary_color);
        int normalColor = getResources().getColor(R.color.text_gray_light);
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setTextColor(i == selected ? selectedColor : normalColor);
            tabViews[i].setTypeface(i == selected
                    ? Typeface.defaultFromStyle(Typeface.BOLD)
                    : Typeface.defaultFromStyle(Typeface.NORMAL));
            // INVISIBLE rather than GONE keeps each underline's space, so the tab layout does not
            // shift when the selection changes.
            tabIndicators[i].setVisibility(i == selected ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
