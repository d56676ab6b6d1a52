/*
 * Shows the formulas under one child category as an accordion list, where tapping a row expands
 * its own nested list of entries. The category id arrives in the "select_Id" argument. loadData
 * uses it to disable pull-to-refresh and load-more, build the adapter over formulaList and request
 * that subtree. onDataLoaded fills the list, and onError shows an empty or retry state.
 * selectedPos is shared by the outer adapter's bind and click code and by the inner click handler:
 * it decides which single row is expanded and which bean the details screen receives.
 */
package com.fenvorix.spk.ui.frag;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aries.ui.view.radius.RadiusTextView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.umeng.analytics.MobclickAgent;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.fenvorix.spk.R;
import com.fenvorix.spk.base.BaseMvpFragment;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.FormulaNjBean;
import com.fenvorix.spk.mvp.formula.FormulaGnPresenter;
import com.fenvorix.spk.ui.aty.FormulaDetailsActivity;

import java.util.ArrayList;
import java.util.List;

import contract.FormulaGnView;

public class FormulaGnFrangment extends BaseMvpFragment<FormulaGnPresenter> implements FormulaGnView{

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    /**
     * Comes from the fragment arguments; without it no list is built and no request is made.
     */
    private String selectId;
    /**
     * Stays null when loadData takes the empty-id branch, because initViewList never runs.
     */
    private List<FormulaNjBean> formulaList;
    /**
     * Index of the expanded row in formulaList, or -1 when every row is collapsed.
     */
    private int selectedPos = -1;
    private CommonAdapter<FormulaNjBean> adapter;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private RadiusTextView reLoadFail ;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_formula_gn;
    }

    private void initViews() {
        recyclerView = rootView.findViewById(R.id.recycler_view_formula_gn);
        refreshLayout = rootView.findViewById(R.id.refreshLayout_formula);
        emptyLayout = rootView.findViewById(R.id.shape_empty_layout);
        emptyText = rootView.findViewById(R.id.text_empty);
        reLoadFail = rootView.findViewById(R.id.button_reload);

    }

    public static FormulaGnFrangment newInstance(Bundle bundle) {
        FormulaGnFrangment fragment = new FormulaGnFrangment();
        // A null bundle leaves the fragment without arguments, so loadData later shows the
        // bad-data message.
        if(bundle != null){
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    /**
     * The list is a single full load, so both pull gestures of the refresh layout are turned off.
     */
    private void disableLoading(){
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);
    }

    private void initViewList() {
        formulaList = new ArrayList<>();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(linearLayoutManager);

        adapter = new CommonAdapter<FormulaNjBean>(activity,R.layout.item_formula_gnkj,formulaList) {
            @Override
            public void convert(ViewHolder holder, FormulaNjBean data, int position) {
                holder.setText(R.id.tv_item_kj_data,data.getCname());
                ImageView imgArrows = (ImageView) holder.getView(R.id.img_item_kj_arrows);
                // Each row holds its own nested RecyclerView for the children of that formula
                // bean.
                RecyclerView fztrecyclerView = (RecyclerView) holder.getView(R.id.recycler_view_fztkj_data);

                // Only the expanded item shows its child list
                if(selectedPos == position) {
                    // The nested list is made visible first; the branch below hides it again when
                    // the bean has no children.
                    fztrecyclerView.setVisibility(View.VISIBLE);

                    if (data.getChild() != null && data.getChild().size()>0) {
                        // A new adapter and layout manager are attached on every bind of the
                        // expanded row.
                        setupChildList(fztrecyclerView,data.getChild());
                        holder.getView(R.id.recycler_view_fztkj_data).setVisibility(View.VISIBLE);
                        imgArrows.setImageResource(R.drawable.icon_arrow_down);
                    } else {
                        // An expanded row without children looks the same as a collapsed one, with
                        // a right arrow and no nested list.
                        holder.getView(R.id.recycler_view_fztkj_data).setVisibility(View.GONE);
                        imgArrows.setImageResource(R.drawable.icon_arrow_right);
                    }

                }else{
                    fztrecyclerView.setVisibility(View.GONE);
                    imgArrows.setImageResource(R.drawable.icon_arrow_right);
                }

            }

        };

        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Clicking the expanded item collapses it, any other item expands
                if(selectedPos == position){
                    selectedPos = -1;
                } else {
                    selectedPos = position;
                }
                // A full refresh rebinds every row, so the previously expanded row collapses in
                // the same pass.
                adapter.notifyDataSetChanged();
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });

        recyclerView.setAdapter(adapter);

    }

    /**
     * Every entry in the nested list opens the details screen for the same parent bean.
     */
    private void setupChildList(RecyclerView fztrecyclerView, List<FormulaNjBean> list) {

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        fztrecyclerView.setLayoutManager(linearLayoutManager);

        MultiItemTypeAdapter<FormulaNjBean> adaper = new CommonAdapter<FormulaNjBean>(activity,R.layout.item_href_formula,list) {
            @Override
            public void convert(ViewHolder holder, FormulaNjBean data, int position) {
                holder.setText(R.id.tv_item_kj_data,data.getCname());
            }
        };

        adaper.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // The parent bean comes from selectedPos rather than from the nested list, so
                // nothing opens when no row is expanded.
                if(selectedPos != -1) {
                    Bundle bundle = new Bundle();
                    // The details screen gets the whole expanded parent bean plus the tapped
                    // child's index under "pos".
                    bundle.putParcelable("Formula_GnBean", formulaList.get(selectedPos));
                    bundle.putInt("pos",position);
                    activity.startActivity(FormulaDetailsActivity.class, bundle);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        fztrecyclerView.setAdapter(adaper);
    }

    @Override
    public void loadData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            selectId = bundle.getString("select_Id");
        }
        // Views must be bound before either branch, since both touch them.
        initViews();

        if(!TextUtils.isEmpty(selectId)) {
            disableLoading();
            initViewList();
            if(presenter!=null){
                // The request is scoped to this tab's category id rather than the top level.
                presenter.getCategoryTree(selectId);
            }
        }else{
            // An empty id shows a message with no retry button, because a retry would repeat the
            // same empty request.
            emptyLayout.setVisibility(View.VISIBLE);
            emptyText.setText("数据有误，请重新选择");
            reLoadFail.setVisibility(View.GONE);
        }

    }

    @Override
    public FormulaGnPresenter createPresenter() {
        return new FormulaGnPresenter(this);
    }

    @Override
    public void onError(String msg) {
        try {
            hide(-1, "");
            // An unfinished load-more is closed as failed and the current list is kept; any other
            // error clears the list.
            if (refreshLayout.isLoading()) {
                refreshLayout.finishLoadMore(false);
            } else {
                formulaList.clear();
                adapter.notifyDataSetChanged();

                // This marker message means the request worked but returned no formulas, so a
                // no-data text is shown without a retry button.
                if ("com.fenvorix.spk.DATA_EMPTY".equals(msg)) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyText.setText("暂无数据");
                    reLoadFail.setVisibility(View.GONE);
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                    reLoadFail.setVisibility(View.VISIBLE);
                    emptyText.setText(msg);
                    reLoadFail.setText("再试一次");
                    // Any other message is shown as is, with a retry button that repeats the same
                    // subtree request.
                    reLoadFail.setOnClickListener(v -> onRetryClick(v));

                }

            }
        } catch (NullPointerException e){
            Log.e("SPK_REC", "variable not attached");
        }
    }

    @Override
    public void onDataLoaded(BaseModel<List<FormulaNjBean>> lbmsg) {

        try {
            hide(-1, "");
            emptyLayout.setVisibility(View.GONE);
            // The list is replaced in place because the adapter holds this same list instance;
            // selectedPos is not reset, so the same row index stays expanded.
            formulaList.clear();
            formulaList.addAll(lbmsg.getData());
            adapter.notifyDataSetChanged();
        } catch (NullPointerException e) {
            Log.e("SPK_REC", "variable not attached");
        }
    }

    private void onRetryClick(View view) {
        // Uses the current selectId, so a retry requests the same category as the first load.
        if (getPresenter() != null) {
            getPresenter().getCategoryTree(selectId);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FormulaGnFrangment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("FormulaGnFrangment");
    }
}
