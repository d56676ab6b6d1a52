/*
 * Shows a list of model texts for the id passed in the "mid" extra. initData binds the views,
 * builds the adapter over beanList and asks CompositionPresenter for the list. Results come back
 * through onRelatedLoaded, which adds them to beanList, or through onError, which switches the
 * loading layout to its empty or error state. The reload listener on that layout repeats the same
 * request. Tapping a row opens CompositionDesActivity with the tapped bean.
 */
package com.fenvorix.spk.ui.aty;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.weavey.loading.lib.LoadingLayout;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.fenvorix.spk.R;
import com.fenvorix.spk.base.BaseMvpActivity;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.ModelTextBean;
import com.fenvorix.spk.mvp.composition.CompositionPresenter;
import com.fenvorix.spk.utils.IntentBundleBuilder;
import com.fenvorix.spk.utils.TextFormatUtil;

import java.util.ArrayList;
import java.util.List;

import contract.CompositionView;

public class ModelTextActivity extends BaseMvpActivity<CompositionPresenter> implements CompositionView {

    public CommonAdapter<ModelTextBean> adapter;
    /**
     * Backing list shared with the adapter; it is created in setupAdapter, so it stays null until
     * initData has run.
     */
    public List<ModelTextBean> beanList;
    public SmartRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public LoadingLayout loadingLayout;


    @Override
    public void initListeners() {
        titleBar.setTitleMainText(getString(R.string.composition_template_words));
    }

    @Override
    public void onError(String errMsg) {
        try {
            // Only a message equal to the empty-data marker string shows the empty state; any
            // other message shows the error state, whose reload listener re-requests the list. An
            // NPE from an unbound loadingLayout is logged instead of crashing.
            if ("com.fenvorix.spk.DATA_EMPTY".equals(errMsg))
                loadingLayout.setStatus(LoadingLayout.Empty);
            else
                loadingLayout.setStatus(LoadingLayout.Error);
        }catch (NullPointerException e){
            Log.e("SPK_NAIN", "variable not attached");
        }
    }


    @Override
    public CompositionPresenter createPresenter() {
        return new CompositionPresenter(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_composition_template;
    }

    @Override
    public void initData(Bundle saveIntentDataBundleState) {
        // This id is captured by the reload listener, so every retry requests the same list; it is
        // null when the extra is absent.
        String mId = getIntent().getStringExtra("mid");
        recyclerView = findViewById(R.id.recycler_view);
        refreshLayout = findViewById(R.id.refresh_layouts);
        loadingLayout = findViewById(R.id.loading_layout);
        // With the refresh layout disabled, loading is driven only by initData and the reload
        // listener.
        refreshLayout.setEnabled(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // This must run before the first request, because onRelatedLoaded appends to beanList and
        // setupAdapter creates it.
        setupAdapter();
        if (getPresenter() != null)
            getPresenter().getModelTextBeanList(mId);
        loadingLayout.setOnReloadListener(v -> {
            if (getPresenter() != null && loadingLayout != null) {
                // The layout goes back to the loading state before the request, and the result
                // arrives again through onRelatedLoaded or onError.
                loadingLayout.setStatus(LoadingLayout.Loading);
                getPresenter().getModelTextBeanList(mId);
            }
        });

    }

    private void setupAdapter() {
        beanList = new ArrayList<>();
        adapter = new CommonAdapter<ModelTextBean>(this,
                R.layout.item_composition_template_text_layout, beanList) {

            @Override
            public void convert(ViewHolder holder, ModelTextBean bean, int position) {
                TextView textView = holder.getView(R.id.tv_composition_title);
                textView.setText(TextFormatUtil.format(bean.getTitle()));
            }
        };
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // The position indexes beanList directly, which matches the rows because the
                // adapter was built on the same list; the bean is passed as a parcelable under
                // "modelTextBean".
                launchActivityWithBundle(CompositionDesActivity.class,
                        new IntentBundleBuilder().putParcelable("modelTextBean", beanList.get(position)).build());
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        recyclerView.setAdapter(adapter);
    }


    @Override
    public void onRelatedLoaded(BaseModel<List<ModelTextBean>> beans) {
        try {
            // Results are appended rather than replacing earlier items. A null data list or an
            // unbound view throws an NPE, which is logged.
            beanList.addAll(beans.getData());
            loadingLayout.setStatus(LoadingLayout.Success);
            adapter.notifyDataSetChanged();
        }catch (NullPointerException e){
            Log.e("SPK_NAIN", "variable not attached");
        }
    }



}
