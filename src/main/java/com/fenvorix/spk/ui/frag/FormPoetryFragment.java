/*
 * Shows poetry forms as a two-column grid of cover images, reloaded by pulling down or by reload
 * from the loading layout. Each load calls the presenter's getXingshiList. showForms keeps only
 * forms that have a background image and replaces the list. showError ends the refresh, sets the
 * loading status and empties the list. Tapping a form sends a logged-out user to login, and
 * otherwise opens PoetWorksActivity with that form. Page start and end are reported to
 * MobclickAgent from onResume and onPause.
 */
package com.fenvorix.spk.ui.frag;

import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aries.ui.view.radius.RadiusLinearLayout;
import com.bumptech.glide.Glide;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.umeng.analytics.MobclickAgent;
import com.weavey.loading.lib.LoadingLayout;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.fenvorix.spk.R;
import com.fenvorix.spk.base.BaseMvpFragment;
import com.fenvorix.spk.login_mobile.LoginByPhoneActivity;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.FormBean;
import com.fenvorix.spk.mvp.poetry.FormPoetryPresenter;
import com.fenvorix.spk.ui.aty.PoetWorksActivity;
import com.fenvorix.spk.ui.aty.SearchPoetryActivity;
import com.fenvorix.spk.utils.ImageUrlUtils;
import com.fenvorix.spk.utils.BundleBuilder;
import com.fenvorix.spk.utils.DensityUtils;
import com.fenvorix.spk.widget.transform.GridSpacingItemDecoration;

import poetryview.FormPoetryView;

import java.util.ArrayList;
import java.util.List;

import bitmaptransform.BaseImageTransform;
import imagetransform.ImageEffectTransform;

public class FormPoetryFragment extends BaseMvpFragment<FormPoetryPresenter> implements FormPoetryView {
    public RadiusLinearLayout filterLayout;
    public RecyclerView recyclerView;
    public LoadingLayout loadingLayout;
    public SmartRefreshLayout refreshLayout;
    public CommonAdapter<FormBean> adapter;
    /**
     * Shared with the adapter by reference and always refilled in place.
     */
    public List<FormBean> forms;

    @Override
    public int getLayoutId() {
        return R.layout.fra_form_poetry;
    }

    @Override
    public void loadData() {
        super.loadData();
        filterLayout = rootView.findViewById(R.id.form_filter_click);
        recyclerView =  rootView.findViewById(R.id.rv_poetrys);
        loadingLayout =  rootView.findViewById(R.id.loading);
        refreshLayout =  rootView.findViewById(R.id.refresh_layout);
        // The search entry gets a listener but is hidden on the next line, so it cannot be tapped
        // while GONE.
        filterLayout.setOnClickListener(this::openSearch);
        filterLayout.setVisibility(View.GONE);
        initRefresh();
        initRecyclerView();
        // The first load calls the presenter directly instead of autoRefresh, so showForms finds
        // no running refresh to finish.
        getPresenter().getXingshiList();
    }

    private void initRecyclerView() {
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, DensityUtils.dp2px(13.0F), true));
        forms = new ArrayList<>();
        adapter = new CommonAdapter<FormBean>(getContext(), R.layout.item_form, forms) {
            @Override
            public void convert(ViewHolder viewHolder, FormBean item, int position) {
                ImageView img = viewHolder.getView(R.id.img_poet);
                // The cover URL is built by ImageUrlUtils from the form's background image, which
                // showForms has already checked is non-empty.
                Glide.with(mContext)
                        .j(ImageUrlUtils.getImageUrl(item.getBackgroundImg()))
                        .o0(new BaseImageTransform(),
                                new ImageEffectTransform(mContext))
                        .j(R.color.course_cover_default)
                        .Y(R.color.course_cover_default)
                        .h()
                        .into(img);

            }
        };
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                if(!isLogin()){
                    LoginByPhoneActivity.start(activity);
                }else {
                    activity.openPage(PoetWorksActivity.class, new BundleBuilder()
                            .put("Form_Bean", (Parcelable) forms.get(position))
                            .build());
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                return false;
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void initRefresh() {
        // Only pull-to-refresh is enabled; the list is fetched whole, with no page argument.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(this::onRefresh);
        loadingLayout.setOnReloadListener(this::onReload);
    }

    @Override
    public FormPoetryPresenter createPresenter() {
        return new FormPoetryPresenter(this);
    }

    private void onRefresh(RefreshLayout refreshLayout) {
        getPresenter().getXingshiList();
    }

    private void onReload(View view){
        // autoRefresh fires onRefresh, so reload sends the same request as a pull.
        if (refreshLayout!=null) refreshLayout.autoRefresh();
    }
    private void openSearch(View v) {
        activity.openPage(SearchPoetryActivity.class);
    }
    @Override
    public void showForms(BaseModel<List<FormBean>> result) {
        if (refreshLayout.isRefreshing()) refreshLayout.finishRefresh();
        loadingLayout.setStatus(0);
        // Forms whose background image is null or empty are dropped; five forms with two lacking
        // an image show three tiles.
        List<FormBean> beans = new ArrayList<>();
        for (FormBean formBean : result.getData()) {
            if (!TextUtils.isEmpty(formBean.getBackgroundImg())){
                beans.add(formBean);
            }
        }
        // Filtered into a new list first, then copied into forms, so the adapter's list reference
        // never changes.
        forms.clear();
        forms.addAll(beans);
        adapter.notifyDataSetChanged();
    }


    @Override
    public void showError(String msg) {
        try {
            if (refreshLayout.isRefreshing()) refreshLayout.finishRefresh();
            if ("com.fenvorix.spk.DATA_EMPTY".contains(msg)) {
                loadingLayout.setStatus(1);
            } else {
                loadingLayout.setStatus(2);
            }
            // Unlike a success, an error always empties the grid.
            forms.clear();
            adapter.notifyDataSetChanged();
        }catch (NullPointerException e){
            Log.e("SPK_NAIN", "variable not attached");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onPageStart in onResume, so the page is counted only while it is visible.
        MobclickAgent.onPageEnd("FormPoetryFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("FormPoetryFragment");
    }


}
