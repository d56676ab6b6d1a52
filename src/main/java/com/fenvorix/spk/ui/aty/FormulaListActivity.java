/*
 * Shows formula categories as swipeable tabs. It reads a parent id and title from the launch
 * extras, asks the presenter for the category tree under that parent, and turns one category's
 * children into one tab page each. The load callback, the category picker and tab building all
 * share the tree, the current selection (selectedId and selectedBean) and the fragments list. On
 * the first load the first category with children is chosen. After that, picking a child in the
 * dialog and reloading the tree both go through locateSelection, which rebuilds the tabs for the
 * child's parent category and opens the child's page.
 */
package com.fenvorix.spk.ui.aty;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.adapter.FragmentTabAdapter;
import dialog.FormulaCategoryDialog;
import app.fragment.FormulaGnFragment;

import com.aries.ui.view.radius.RadiusTextView;
import com.flyco.tablayout.SlidingTabLayout;
import com.fenvorix.spk.R;
import com.fenvorix.spk.base.BaseMvpActivity;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.FormulaNjBean;
import com.fenvorix.spk.mvp.formula.FormulaPresenter;
import com.fenvorix.spk.utils.IntentBundleBuilder;

import java.util.ArrayList;
import java.util.List;

import formula.FormulaListView2;

public class FormulaListActivity extends BaseMvpActivity<FormulaPresenter> implements FormulaListView2, View.OnClickListener {

    //标题
    public String title;
    //父类ID
    public String parentId;

    public TextView titleText;
    public RadiusTextView categoryText;
    public SlidingTabLayout tabLayout;
    public ViewPager viewPager;
    public FragmentTabAdapter pagerAdapter;

    /**
     * Top-level categories from the latest load; each category's children become tabs. It is null
     * until initData creates it, which is why onClick also checks for null.
     */
    public List<FormulaNjBean> categoryTree;
    public String selectedId; //选中当前的子类知识点节点id
    public FormulaNjBean selectedBean; //选中当前的子类知识
    public String[] tabTitles;
    public final ArrayList<Fragment> fragments = new ArrayList<>();


    @Override
    public void onBeforeContentView() {
        // Extras may be absent; then parentId and title stay null and are passed on as they are.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            parentId = extras.getString("pId", "");
            title = extras.getString("title_t", "");
        }
    }
    @Override
    public int getLayoutId() {
        return R.layout.activity_formula_list;
    }


    @Override
    public void initListeners() {

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        titleText = findViewById(R.id.title_lx);
        categoryText = findViewById(R.id.category_text);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);

        categoryText.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);

        // The adapter is attached before any data arrives, with an empty fragments list and a
        // still-null tabTitles; buildTabs fills both later.
        setupPagerAdapter();

        titleText.setText(title);
        categoryTree = new ArrayList<>();
        if (presenter != null) {
            presenter.getCategoryTree(parentId);
        }
    }

    @Override
    public FormulaPresenter createPresenter() {
        return new FormulaPresenter(this);
    }


    @Override
    public void onCategoryTreeLoaded(BaseModel<List<FormulaNjBean>> listBaseModel) {
        // Replaces the tree with the latest completed load.
        categoryTree.clear();
        categoryTree.addAll(listBaseModel.getData());
        // With no selection yet, the label and the tabs come from the first category that has
        // children; if none has children, the label takes the first category.
        if (TextUtils.isEmpty(selectedId)) {
            if (!categoryTree.isEmpty()) {
                categoryText.setText(categoryTree.get(0).getCname());
            }
            for (int i = 0; i < categoryTree.size(); i++) {
                // Categories with a null or empty child list are skipped, since they would give no
                // tabs. Example: with [A (no children), B (children b1, b2)], the label is first
                // set to A, then overwritten with B, b1 is selected and B's two tabs open on page
                // 0.
                if (categoryTree.get(i).getChild() != null && categoryTree.get(i).getChild().size() > 0) {
                    selectedId = categoryTree.get(i).getChild().get(0).getId();
                    selectedBean = categoryTree.get(i).getChild().get(0);
                    categoryText.setText(categoryTree.get(i).getCname());
                    buildTabs(categoryTree.get(i), 0);
                    break;
                }
            }

        } else {
            // A reload after a selection keeps it: the same bean is searched for in the new tree
            // by its parent id and its own id.
            locateSelection(selectedBean);
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.category_text) {
            // With no tree yet, for example after an empty load, a tap retries the request instead
            // of opening a picker with nothing in it.
            if (categoryTree == null || categoryTree.size() <= 0) {
                if (presenter != null) {
                    presenter.getCategoryTree(parentId);
                }
            } else {
                showCategoryPicker();
            }
        } else if (id == R.id.back) {
            onBackPressed();
        }
    }


    @Override
    public void onError(String msg) {

    }

    public final void setupPagerAdapter() {
        pagerAdapter = new FragmentTabAdapter(getSupportFragmentManager(), fragments, tabTitles);
        viewPager.setAdapter(pagerAdapter);
    }

    public final void buildTabs(FormulaNjBean categoryBean, int defaultPage) {
        // Titles are sized to the child count. The same fragments list is cleared and refilled
        // with one fragment per child, each given that child's id under the key select_Id.
        tabTitles = new String[categoryBean.getChild().size()];
        fragments.clear();
        for (int i = 0; i < categoryBean.getChild().size(); i++) {
            tabTitles[i] = categoryBean.getChild().get(i).getCname();
            fragments.add(FormulaGnFragment.newInstance(new IntentBundleBuilder()
                    .putString("select_Id", categoryBean.getChild().get(i).getId())
                            .getBundle()));
        }
        pagerAdapter.setData(fragments, tabTitles);
        tabLayout.setViewPager(viewPager);
        // The offscreen limit equals the tab count, so every page stays alive once created.
        // Example: a category with three children and defaultPage 2 yields three tabs, with the
        // third shown and marked in the tab strip.
        viewPager.setOffscreenPageLimit(tabTitles.length);
        viewPager.setCurrentItem(defaultPage);
        tabLayout.setCurrentTab(defaultPage);
    }

    /**
     * Callback from the category dialog. Updating selectedId matters because it is handed to the
     * dialog each time the dialog opens.
     */
    public final void selectBean(FormulaNjBean selectedBean) {
        this.selectedBean = selectedBean;
        this.selectedId = selectedBean.getId();
        locateSelection(selectedBean);
    }

    public final void showCategoryPicker() {
        new FormulaCategoryDialog(activity,
                R.style.DialogLoadingDark,
                selectedId,
                categoryTree,
                this::selectBean
        ).show();
    }

    public final void locateSelection(FormulaNjBean bean) {
        for (int i = 0; i < categoryTree.size(); i++) {
            // Matches the bean's parentId against top-level category ids, then finds the bean's
            // position among that category's children to use as the start page. If the parent is
            // found but the child is not, the label changes while the tabs stay as they were; if
            // no parent matches, nothing changes.
            if (categoryTree.get(i).getId().equals(bean.getParentId())) {
                categoryText.setText(categoryTree.get(i).getCname());
                for (int j = 0; j < categoryTree.get(i).getChild().size(); j++) {
                    if (bean.getId().equals(categoryTree.get(i).getChild().get(j).getId())) {
                        buildTabs(categoryTree.get(i), j);
                        return;
                    }
                }
                break;
            }
        }
    }

}
