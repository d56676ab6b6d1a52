/*
 * Shows formula category buttons and opens the matching list screen when one is tapped. loadData
 * binds the buttons and applies the isHide argument from newInstance. It then asks the presenter
 * for the category tree under parent "0". The presenter answers through onCategoryTreeLoaded,
 * which appends the categories to formulaList and makes visible each button whose category name
 * appears. onClick reads formulaList to find the primary category id, so that button gets a loaded
 * id only after the tree has arrived. A NetEvent repeats the same request.
 */
package app.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.fenvorix.spk.R;
import com.fenvorix.spk.base.PresenterFragment;
import com.fenvorix.spk.event.NetEvent;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.FormulaNjBean;
import com.fenvorix.spk.mvp.formula.FormulaPresenter;
import com.fenvorix.spk.ui.aty.CompositionActivity;
import com.fenvorix.spk.ui.aty.FormulaListActivity;
import com.fenvorix.spk.utils.IntentBundleBuilder;

import org.greenrobot.eventbus.Subscribe;
import formula.FormulaListView2;

import java.util.ArrayList;
import java.util.List;

/**
 * 公式
 */

public class FormulaFragment extends PresenterFragment<FormulaPresenter> implements FormulaListView2, View.OnClickListener {

    public List<FormulaNjBean> formulaList;

    @Override
    public void onError(String msg) {

    }

    @Override
    public FormulaPresenter createPresenter() {
        return new FormulaPresenter(this);
    }
    public ImageView primaryButton, juniorButton, seniorButton, gaokaoButton;

    /**
     * The flag is stored in the fragment arguments, so Android restores it when it recreates the
     * fragment. loadData reads it to hide the composition button and change the version label.
     */
    public static FormulaFragment newInstance(boolean isHide) {
        FormulaFragment fragment = new FormulaFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isHide", isHide);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The button fields must be set before onCategoryTreeLoaded runs, and formulaList must exist
     * before the request, because that callback appends to it.
     */
    @Override
    public void loadData() {
        primaryButton = rootView.findViewById(R.id.primary_button);
        juniorButton = rootView.findViewById(R.id.junior_button);
        seniorButton = rootView.findViewById(R.id.senior_button);
        gaokaoButton = rootView.findViewById(R.id.gaokao_button);
        // getArguments is null when the fragment was built without newInstance, and a missing
        // bundle is treated the same as isHide being false.
        if (getArguments() != null && getArguments().getBoolean("isHide")) {
            gaokaoButton.setVisibility(View.GONE);
            TextView tvBanben = rootView.findViewById(R.id.tv_banben);
            tvBanben.setText(R.string.junior_learning_version);
        }
        primaryButton.setOnClickListener(this);
        juniorButton.setOnClickListener(this);
        seniorButton.setOnClickListener(this);
        gaokaoButton.setOnClickListener(this);
        rootView.findViewById(R.id.ll_banben).setOnClickListener(this);
        formulaList = new ArrayList<>();
        // When presenter is null no request is sent, and every category button keeps the
        // visibility set by the layout.
        if (presenter != null) {
            presenter.getCategoryTree("0");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.junior_button://初中公式
                MobclickAgent.onEvent(activity, "chuzhon", "学习工具tab-初中公式点击");
                activity.launchActivityWithBundle(FormulaListActivity.class, new IntentBundleBuilder()
                        .putString("pId", "2a138ef509694352b6689d756b7b7ba8")
                        .putString("title_t", "初中公式").getBundle());
                break;
            case R.id.gaokao_button://高考作文
                // Signed-out users get the analytics event and the login redirect. Signed-in users
                // go straight to CompositionActivity, and no event is logged for them.
                if (!isLogin()) {
                    MobclickAgent.onEvent(activity, "gaokao", "学习工具tab-高考作文点击");
                    gotoLogin();
                    return;
                }
                activity.launchActivity(CompositionActivity.class);
                break;
            case R.id.senior_button://高中公式
                MobclickAgent.onEvent(activity, "gapozhon", "学习工具tab-高中公式点击");
                activity.launchActivityWithBundle(FormulaListActivity.class, new IntentBundleBuilder()
                        .putString("pId", "e8abb560a7c64ec089f9ee174e9e8ece")
                        .putString("title_t", "高中公式").getBundle());
                break;
            case R.id.primary_button://小学公式
                String primaryId = "";
                // The loop does not stop at a match, so the last category whose name contains 小学
                // supplies the id. Before the tree loads, the list is empty and primaryId keeps
                // its initial value.
                for (FormulaNjBean formulaNjBean : formulaList) if (formulaNjBean.getCname().contains("小学")) primaryId = formulaNjBean.getId();
                activity.launchActivityWithBundle(FormulaListActivity.class,
                        new IntentBundleBuilder().putString("pId", primaryId)
                                .putString("title_t", "小学公式").getBundle());
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_formula_new;
    }


    @Override
    public void onDestroyView() {

        super.onDestroyView();
    }

    /**
     * Each NetEvent delivered through the EventBus subscription sends the same root request as
     * loadData.
     */
    @Subscribe
    public void onNet(NetEvent event) {
        if (presenter != null) {
            presenter.getCategoryTree("0");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FormulaListFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPageStart here pairs with onPageEnd in onPause under the same page name, so analytics
        // count only the time the fragment is in the foreground.
        MobclickAgent.onPageStart("FormulaListFragment");
    }

    @Override
    public void onCategoryTreeLoaded(BaseModel<List<FormulaNjBean>> baseModel) {
        // getData is appended rather than replacing the list, so entries from earlier loads stay
        // in formulaList and are scanned again.
        formulaList.addAll(baseModel.getData());
        // One name can match several checks. Each match only sets a button visible, and nothing
        // here hides a button again.
        for (FormulaNjBean formulaNjBean : formulaList) {
            if (formulaNjBean.getCname().contains("小学")) {
                primaryButton.setVisibility(View.VISIBLE);
            }
            if (formulaNjBean.getCname().contains("初中")) {
                juniorButton.setVisibility(View.VISIBLE);
            }
            if (formulaNjBean.getCname().contains("高中")) {
                seniorButton.setVisibility(View.VISIBLE);
            }
        }
        // The composition button is set visible after every load, whatever categories arrive.
        gaokaoButton.setVisibility(View.VISIBLE);
    }
}
