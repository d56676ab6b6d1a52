/*
 * Lets the user pick a formula category and shows that category's children as swipeable tabs.
 * loadData wires the views, builds an initially empty pager adapter and asks the presenter for the
 * top-level tree ("0"). When the tree arrives, onCategoryTreeLoaded either opens the first
 * category that has children or restores the child held in formaluBean. The picker dialog and
 * selectCategory later switch categories in the same way. showChildTabs rebuilds the shared
 * fragments list and the mTitles array, which the adapter, tab strip and pager all read, so it
 * must only run after initViewpager has created the adapter.
 */
package com.fenvorix.spk.ui.frag;

import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import dialog.FormulaPickerDialog;

import com.aries.ui.view.radius.RadiusTextView;
import com.flyco.tablayout.SlidingTabLayout;
import com.umeng.analytics.MobclickAgent;
import com.fenvorix.spk.R;
import com.fenvorix.spk.adapter.FragmentViewPagerAdapter;
import com.fenvorix.spk.base.BaseMvpFragment;
import com.fenvorix.spk.event.NetEvent;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.FormulaNjBean;
import com.fenvorix.spk.mvp.formula.FormulaPresenter;
import com.fenvorix.spk.utils.BundleBuilder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import contract.FormulaView;

public class FormulaFragment extends BaseMvpFragment<FormulaPresenter> implements FormulaView{

    /**
     * The same list instance is handed to the adapter and refilled in place by showChildTabs.
     */
    private final ArrayList<Fragment> fragments = new ArrayList<>();
    private ViewPager viewPager;
    private FragmentViewPagerAdapter adapter;
    private SlidingTabLayout tabLayout;
    private RadiusTextView select;
    private String[] mTitles;

    private List<FormulaNjBean> categoryList;
    private String selectId;
    /**
     * Public so a caller can preset a child before loadData; if it has an id, that child is
     * restored instead of the first one.
     */
    public FormulaNjBean formaluBean;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_formula;
    }

    private void initView() {
        select = rootView.findViewById(R.id.button_select);
        tabLayout = rootView.findViewById(R.id.tablayout_formula);
        viewPager = rootView.findViewById(R.id.viewpager_formula);

        select.setOnClickListener(v -> onViewClicked(v));
    }

    /**
     * mTitles is still null and fragments empty here, so the pager starts with no pages until
     * showChildTabs fills them.
     */
    private void initViewpager() {
        if (formaluBean != null && !TextUtils.isEmpty(formaluBean.getId())) {
            selectId = formaluBean.getId();
        }
        adapter = new FragmentViewPagerAdapter(getChildFragmentManager(),fragments,mTitles);
        viewPager.setAdapter(adapter);
    }

    @Override
    public void loadData() {

        initView();
        initViewpager();

        categoryList = new ArrayList<>();
        if(presenter != null){
            // "0" requests the top-level categories; each comes back with its children attached.
            presenter.getCategoryTree("0");
        }
    }

    @Override
    public FormulaPresenter createPresenter() {
        return new FormulaPresenter(this);
    }

    @Override
    public void onError(String msg) {
    }

    @Override
    public void onCategoryTreeLoaded(BaseModel<List<FormulaNjBean>> list) {
        categoryList.clear();
        // Replaces rather than appends, so repeated loads after network events do not duplicate
        // categories.
        categoryList.addAll(list.getData());
        if (TextUtils.isEmpty(selectId)) {
            // Nothing chosen yet: open the first category that has children
            select.setText(categoryList.get(0).getCname());
            for (int i = 0; i < categoryList.size(); i++) {
                // Categories without children are skipped; e.g. for [A (no children), B (children
                // b1, b2)] the selection becomes b1, the button shows B, and the tabs are b1 and
                // b2 with b1 current.
                if (categoryList.get(i).getChild() == null || categoryList.get(i).getChild().size() <= 0) continue;
                selectId = categoryList.get(i).getChild().get(0).getId();
                formaluBean = categoryList.get(i).getChild().get(0);
                select.setText(categoryList.get(i).getCname());
                showChildTabs(categoryList.get(i),0);
                break;
            }
        } else {
            selectCategory(formaluBean);
        }

    }

    // Finds the parent category of the chosen child and shows its tabs with that child selected
    private void selectCategory(FormulaNjBean bean) {
        for (int i = 0; i < categoryList.size(); i++) {
            // Matches the child's parentId against top-level ids, so only a second-level bean can
            // be located here.
            if (categoryList.get(i).getId().equals(bean.getParentId())) {
                select.setText(categoryList.get(i).getCname());
                for (int j = 0; j < categoryList.get(i).getChild().size(); j++) {
                    if (bean.getId().equals(categoryList.get(i).getChild().get(j).getId())) {
                        showChildTabs(categoryList.get(i),j);
                    }
                }
                // Stops at the first matching parent; if the child id is not among its children,
                // no tabs are rebuilt and the old tabs stay.
                break;
            }
        }
    }

    private void onViewClicked(View view) {
        // With no categories loaded yet, a tap re-requests the tree instead of opening an empty
        // picker.
        if (categoryList != null && categoryList.size()>0) {
            FormulaPickerDialog dialog = new FormulaPickerDialog(activity, R.style.share_dialog_fullscreen,selectId, categoryList, bean -> {
                // The picker callback updates both the remembered bean and its id before the tabs
                // are rebuilt.
                formaluBean = bean;
                selectId = bean.getId();
                selectCategory(bean);
            });
            dialog.show();
        } else {
            if (presenter != null) {
                presenter.getCategoryTree("0");
            }
        }

    }

    /**
     * selectPost is the index of the chosen child within parentBean's children and becomes the
     * current tab.
     */
    private void showChildTabs(FormulaNjBean parentBean, int selectPost) {
        mTitles = new String[parentBean.getChild().size()];
        fragments.clear();
        for (int j = 0; j < parentBean.getChild().size(); j++) {
            mTitles[j] = parentBean.getChild().get(j).getCname();
            // Each tab fragment receives its child id under "select_Id", which FormulaGnFrangment
            // reads in loadData.
            fragments.add(FormulaGnFrangment.newInstance(new BundleBuilder().put("select_Id",parentBean.getChild().get(j).getId()).build()));
        }

        // The adapter is updated before the tab strip is rebound, so the strip picks up the new
        // titles.
        adapter.setData(fragments, mTitles);
        tabLayout.setViewPager(viewPager);
        // A limit equal to the tab count keeps every child page alive instead of recreating it on
        // swipe.
        viewPager.setOffscreenPageLimit(mTitles.length);
        viewPager.setCurrentItem(selectPost);
        tabLayout.setCurrentTab(selectPost);
    }

    @Subscribe
    public void onNet(NetEvent event) {
        // A network event triggers a fresh tree request, which rebuilds the tabs through
        // onCategoryTreeLoaded.
        if (presenter != null) {
            presenter.getCategoryTree("0");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The page name matches the one in onResume, so the analytics start and end calls pair up.
        MobclickAgent.onPageEnd("FormulaFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("FormulaFragment");
    }
}
