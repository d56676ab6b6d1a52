/*
 * Reads the group and the start position from the extras before the content view is set. initData
 * then turns each child of the group into a tab whose title is the child's name and whose page is
 * a WebFragment given the child's id as "mId". The ViewPager shows these pages, the
 * SlidingTabLayout follows the pager, and the pager opens at pos.
 */
package com.fenvorix.spk.ui.aty;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.adapter.FragmentTabAdapter;
import app.fragment.WebFragment;

import com.flyco.tablayout.SlidingTabLayout;
import com.fenvorix.spk.R;
import com.fenvorix.spk.base.BaseActivity;
import com.fenvorix.spk.model.FormulaNjBean;
import com.fenvorix.spk.utils.IntentBundleBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 公式详情：一组公式（extras "Formula_GnBean" 为分组，"pos" 为点中的公式），每个公式一页网页（WebFragment），左右切换。
 */
public class FormulaDetailsActivity extends BaseActivity {

    public FormulaNjBean groupBean;
    public int pos;
    public SlidingTabLayout tabLayout;
    public ViewPager viewPager;

    @Override
    public void onBeforeContentView() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Without extras, groupBean stays null and pos stays 0, which initData treats as
            // nothing to show.
            groupBean = extras.getParcelable("Formula_GnBean");
            pos = extras.getInt("pos", 0);
        }
    }

    @Override
    public void initListeners() {
        if (groupBean != null) {
            titleBar.setTitleMainText(groupBean.getCname());
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_formula_details;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Closes at once when there is no group or it has no children, since there would be no
        // page to show.
        if (groupBean == null || groupBean.getChild() == null || groupBean.getChild().isEmpty()) {
            finish();
            return;
        }
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);
        List<FormulaNjBean> formulas = groupBean.getChild();
        ArrayList<Fragment> fragments = new ArrayList<>();
        String[] titles = new String[formulas.size()];
        // titles and fragments are filled in the same order, so tab i names page i.
        for (int i = 0; i < formulas.size(); i++) {
            titles[i] = formulas.get(i).getCname();
            fragments.add(WebFragment.newInstance(new IntentBundleBuilder().putString("mId", formulas.get(i).getId()).getBundle()));
        }
        viewPager.setAdapter(new FragmentTabAdapter(getSupportFragmentManager(), fragments, titles));
        tabLayout.setViewPager(viewPager);
        // Set after setViewPager so the tab strip follows; for example pos 2 opens the third
        // formula.
        viewPager.setCurrentItem(pos);
    }
}
