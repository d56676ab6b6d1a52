/*
 * Shows a menu of formula entry icons, one per school level plus a composition entry. Each level
 * icon becomes visible only when the category tree contains a matching top-level name. newInstance
 * stores an "isHide" flag. loadData reads it to hide the composition icon and change the title,
 * binds click listeners and requests the top-level tree. onCategoryTreeLoaded then reveals icons,
 * and onClick opens the matching list screen, the composition screen, or the login screen.
 */
package com.fenvorix.spk.ui.frag;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.fenvorix.spk.R;
import com.fenvorix.spk.base.BaseMvpFragment;
import com.fenvorix.spk.event.NetEvent;
import com.fenvorix.spk.login_mobile.LoginByPhoneActivity;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.FormulaNjBean;
import com.fenvorix.spk.mvp.formula.FormulaPresenter;
import com.fenvorix.spk.ui.aty.CompositionActivity;
import com.fenvorix.spk.ui.aty.FormulaListActivity;
import com.fenvorix.spk.utils.BundleBuilder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import contract.FormulaView;

public class FormulaListFragment extends BaseMvpFragment<FormulaPresenter> implements FormulaView, View.OnClickListener {

    /**
     * The level icons are presumably hidden in the layout and only ever made visible here.
     */
    private ImageView xx, cz, gz, zw;
    private List<FormulaNjBean> categoryList;

    public static FormulaListFragment newInstance(boolean isHiddZw) {
        FormulaListFragment fragment = new FormulaListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isHide", isHiddZw);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_formula_list;
    }

    @Override
    public FormulaPresenter createPresenter() {
        return new FormulaPresenter(this);
    }

    @Override
    public void loadData() {

        xx = rootView.findViewById(R.id.icon_xxgs);
        cz = rootView.findViewById(R.id.icon_czgs);
        gz = rootView.findViewById(R.id.icon_gzgs);
        zw = rootView.findViewById(R.id.icon_zwzl);
        // Missing arguments count as "not hidden".
        if (getArguments() != null && getArguments().getBoolean("isHide")) {
            zw.setVisibility(View.GONE);
            ((TextView) rootView.findViewById(R.id.text_title)).setText("公式大全");
        }
        xx.setOnClickListener(this);
        cz.setOnClickListener(this);
        gz.setOnClickListener(this);
        zw.setOnClickListener(this);
        // This icon shares the common click handler, but onClick has no case for its id, so the
        // default branch ignores it.
        rootView.findViewById(R.id.icon_abcgs).setOnClickListener(this);

        categoryList = new ArrayList<>();
        if(presenter != null){
            presenter.getCategoryTree("0");
        }
    }

    @Override
    public void onError(String msg) {

    }

    @Override
    public void onCategoryTreeLoaded(BaseModel<List<FormulaNjBean>> list) {
        // Appends without clearing, so each network-triggered reload adds the same categories
        // again; visibility only ever turns on, so repeats change nothing on screen.
        categoryList.addAll(list.getData());
        // Show only the school levels that the server offers
        for (FormulaNjBean bean : categoryList) {
            // Uses substring matching on category names, so one category name can reveal several
            // icons.
            if (bean.getCname().contains("小学")) xx.setVisibility(View.VISIBLE);
            if (bean.getCname().contains("初中")) cz.setVisibility(View.VISIBLE);
            if (bean.getCname().contains("高中")) gz.setVisibility(View.VISIBLE);
        }
        // Runs after loadData; zw becomes visible only when "isHide" is not set.
        if (getArguments() == null || !getArguments().getBoolean("isHide")) {
            zw.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe
    public void onNet(NetEvent event) {
        if (presenter != null) {
            presenter.getCategoryTree("0");
        }
    }

    @Override
    public void onClick(View v) {
        // Each level entry passes a parent category id and a screen title to the same list
        // activity.
        switch (v.getId()) {
            case R.id.icon_xxgs:
                activity.startActivity(FormulaListActivity.class, new BundleBuilder().put("pId", "").put("title", "小学公式").build());
                break;
            case R.id.icon_czgs:
                MobclickAgent.onEvent(activity, "chuzhon", "学习工具tab-初中公式点击");
                activity.startActivity(FormulaListActivity.class, new BundleBuilder().put("pId", "2a138ef509694352b6689d756b7b7ba8").put("title_t", "初中公式").build());
                break;
            case R.id.icon_gzgs:
                MobclickAgent.onEvent(activity, "gapozhon", "学习工具tab-高中公式点击");
                activity.startActivity(FormulaListActivity.class, new BundleBuilder().put("pId", "e8abb560a7c64ec089f9ee174e9e8ece").put("title_t", "高中公式").build());
                break;
            case R.id.icon_zwzl:
                // A user who is not logged in is sent to the phone login screen and returns here
                // without opening the composition screen.
                if (!isLogin()) {
                    MobclickAgent.onEvent(activity, "gaokao", "学习工具tab-高考作文点击");
                    LoginByPhoneActivity.start(activity);
                    return;
                }
                activity.startActivity(CompositionActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FormulaListFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("FormulaListFragment");
    }
}
