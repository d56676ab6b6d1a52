/*
 * Shows a horizontal strip of years above a paged, pull-to-refresh list of compositions for the
 * selected year. initData finds the views, wires the listeners, builds both adapters and then asks
 * the presenter for the years. onYearsLoaded fills the strip, selects the first year and triggers
 * autoRefresh, and the refresh listener then requests page 1 for that year. Page results arrive in
 * onCompositionsLoaded or onCompositionError, which replace or append rows depending on the
 * refresh layout's state. currentYear is shared by the year highlighting, the year click handler
 * and every page request.
 */
package com.fenvorix.spk.ui.aty;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.weavey.loading.lib.LoadingLayout;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.fenvorix.spk.R;
import com.fenvorix.spk.base.BaseMvpActivity;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.BasePage;
import com.fenvorix.spk.model.CompositionBean;
import com.fenvorix.spk.model.UserEntity;
import com.fenvorix.spk.mvp.composition.CompositionPresenter;
import com.fenvorix.spk.utils.DensityUtils;
import com.fenvorix.spk.utils.IntentBundleBuilder;
import com.fenvorix.spk.utils.TextFormatUtil;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import contract.CompositionView;
import com.fenvorix.spk.widget.transform.GridSpacingItemDecoration;

public class CompositionActivity extends BaseMvpActivity<CompositionPresenter> implements CompositionView {
    public RecyclerView yearRecyclerView;
    public RecyclerView compositionRecyclerView;
    public SmartRefreshLayout refreshLayout;
    public LoadingLayout loadingLayout;
    public CommonAdapter<String> yearsAdapter;
    public List<String> yearsList;
    /**
     * Holds the most recent page response. Each load replaces it, so onLoadMore always reads the
     * latest pageNo and total count.
     */
    public BasePage<CompositionBean> compositionPage;
    public CommonAdapter<CompositionBean> compositionAdapter;
    public List<CompositionBean> compositionList;
    /**
     * Starts empty, so no year is highlighted until onYearsLoaded picks one. Every list request
     * sends this value.
     */
    public String currentYear = "";

    @Override
    public void initListeners() {

    }

    /**
     * Dereferences loadingLayout and refreshLayout, so it must run after initData has found those
     * views.
     */
    private void setupListeners() {

        loadingLayout.setOnReloadListener(v -> {
            onReloadClick(v);
        });

        refreshLayout.setOnRefreshListener(refreshLayout -> {
            onRefresh(refreshLayout);
        });

        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            onLoadMore(refreshLayout);
        });
    }

    /**
     * Runs from the loading layout's retry action. If no years have arrived yet, the flow restarts
     * from the years request; otherwise the current year is refreshed from page 1.
     */
    private void onReloadClick(View v) {
        if (!isLogin()) {
            gotoLogin();
            return;
        }
        if (yearsList == null || yearsList.isEmpty()) {
            if (getPresenter() != null){
                getPresenter().getYearsList();
            }
        } else {
            if (refreshLayout != null) {
                refreshLayout.autoRefresh();
            }
        }
    }

    private void onRefresh(RefreshLayout refreshLayout) {
        if (getPresenter() != null){
            getPresenter().getCompositionList(currentYear, 1);
        }
    }

    private void onLoadMore(RefreshLayout refreshLayout) {
        // Requests the next page only while the server reports more items than are loaded
        if (compositionPage != null && compositionPage.getCount() > compositionList.size()
                && getPresenter() != null) {
            // Example: pageNo 2, count 45 and 40 rows loaded means 45 > 40, so page 3 is requested
            // for the same year.
            getPresenter().getCompositionList(currentYear, compositionPage.getPageNo() + 1);
        } else {
            if (this.refreshLayout != null) {
                // Nothing is left to fetch, so the load-more gesture is ended without any request.
                this.refreshLayout.finishLoadMore(true);
            }
        }
    }

    @Override
    public CompositionPresenter createPresenter() {
        return new CompositionPresenter(this);
    }

    @Override
    public void onYearsError(String message) {
        // A NullPointerException from these fields is caught and only logged, so a callback that
        // arrives before the views exist does not crash the screen.
        try {
            yearsList.clear();
            yearsAdapter.notifyDataSetChanged();
        } catch (NullPointerException e) {
            Log.e("SPK_NAIN", "variable not attached");
        }
    }

    @Override
    public void onYearsLoaded(BaseModel<List<String>> yearsBeans) {
        try {
            // yearsList is the same list object the adapter was built on, so notifyDataSetChanged
            // is enough to show the new entries.
            yearsList.addAll(yearsBeans.getData());

            yearsAdapter.notifyDataSetChanged();

            // The first returned year becomes the selection. autoRefresh then fires the refresh
            // listener, which requests page 1 for this year.
            currentYear = yearsBeans.getData().get(0);
            if (refreshLayout != null) {
                refreshLayout.autoRefresh();
            }
        } catch (NullPointerException e) {
            Log.e("SPK_NAIN", "variable not attached");
        }
    }


    @Override
    public void onCompositionsLoaded(BaseModel<BasePage<CompositionBean>> composition) {
        try {
            // Stored before any list update so that a following load-more computes the next page
            // from this response.
            compositionPage = composition.getData();
            if (loadingLayout != null) {
                if (loadingLayout.getStatus() != LoadingLayout.Success) {
                    loadingLayout.setStatus(LoadingLayout.Success);
                }
            }
            // A refresh replaces the rows and a load-more appends them. Any other case also
            // replaces the rows, for example a year click, which calls the presenter directly
            // without starting the refresh gesture.
            if (refreshLayout.isRefreshing()) {
                refreshLayout.finishRefresh();
                compositionList.clear();
                compositionList.addAll(compositionPage.getList());
                compositionAdapter.notifyDataSetChanged();
            } else if (refreshLayout.isLoading()) {
                refreshLayout.finishLoadMore();
                compositionList.addAll(compositionPage.getList());
                compositionAdapter.notifyDataSetChanged();
            } else {
                refreshLayout.finishRefresh();
                compositionList.clear();
                compositionList.addAll(compositionPage.getList());
                compositionAdapter.notifyDataSetChanged();
            }
        } catch (NullPointerException e) {
            Log.e("SPK_ZW", "variable not attached");
        }
    }

    @Override
    public void onCompositionError(String message) {
        try {
            // After a failed refresh the old rows are cleared, so items from a previously selected
            // year do not remain on screen.
            if (refreshLayout.isRefreshing()) {
                refreshLayout.finishRefresh();
                compositionList.clear();
                compositionAdapter.notifyDataSetChanged();
            }
            if (refreshLayout.isLoading()) {
                refreshLayout.finishLoadMore();
            }
            // The empty-data marker shows the Empty state only when no rows are displayed. When
            // rows already exist, for example after a load-more past the end, the list stays
            // visible in the Success state.
            if ("com.fenvorix.spk.DATA_EMPTY".equals(message)) {
                if (compositionList != null && compositionList.isEmpty()) {
                    loadingLayout.setStatus(LoadingLayout.Empty);
                    loadingLayout.setEmptyText(getString(R.string.empty_data_text));
                } else {
                    if (loadingLayout.getStatus() != LoadingLayout.Success) {
                        loadingLayout.setStatus(LoadingLayout.Success);
                    }
                }
            } else {
                // Other errors take over the whole screen only when there is nothing to show;
                // otherwise a toast reports the error and keeps the current rows.
                if (compositionList != null && compositionList.isEmpty()) {
                    loadingLayout.setStatus(LoadingLayout.Error);
                    loadingLayout.setErrorText(message);
                } else {
                    showToast(message);
                }
            }
        } catch (NullPointerException e) {
            Log.e("SPK_ZW", "variable not attached");
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.aty_composition;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        // The views must be assigned before setupListeners and the two init methods run, because
        // all three dereference them.
        this.yearRecyclerView = findViewById(R.id.recycler_year);
        this.compositionRecyclerView = findViewById(R.id.recycler_list);
        this.refreshLayout = findViewById(R.id.refresh_layout);
        this.loadingLayout = findViewById(R.id.loading_layout);

        setupListeners();

        initYearsList();
        initCompositionList();

        if (getPresenter() != null){
            getPresenter().getYearsList();
        }
    }

    public final void initYearsList() {
        // Horizontal layout manager so the years scroll in a single row.
        yearRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        this.yearsList = new ArrayList<>();

        this.yearsAdapter = new CommonAdapter<String>(CompositionActivity.this, R.layout.item_composition_year, yearsList) {
            @Override
            public void convert(ViewHolder holder, final String yearsBean, int position) {
                TextView tv = holder.getView(R.id.tv_name);
                // Each bound year is compared with currentYear to choose the highlight colour.
                // Only the selected year gets my_color; every other year is drawn grey.
                if (currentYear.equals(yearsBean)) {
                    tv.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.my_color));
                } else {
                    tv.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.text_color_grey));
                }
                tv.setText(yearsBean);
            }
        };
        yearsAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Selecting a year updates currentYear and rebinds the whole strip to move the
                // highlight. Page 1 is then requested directly, with no refresh animation, so the
                // response reaches the final else branch of onCompositionsLoaded and replaces the
                // rows.
                currentYear = yearsList.get(position);
                yearsAdapter.notifyDataSetChanged();
                if (getPresenter() != null){
                    getPresenter().getCompositionList(currentYear, 1);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        yearRecyclerView.setAdapter(yearsAdapter);
    }


    public final void initCompositionList() {

        compositionList = new ArrayList<>();
        // Adds a spacing decoration whose spacing is 1dp converted to pixels.
        compositionRecyclerView.addItemDecoration(new GridSpacingItemDecoration(1, DensityUtils.dpToPx(1.0F), false));
        this.compositionAdapter = new CommonAdapter<CompositionBean>(CompositionActivity.this, R.layout.item_composition, compositionList) {
            @Override
            public void convert(ViewHolder holder, final CompositionBean composition, int position) {

                TextView tvTitle = holder.getView(R.id.tv_title),
                        tvDetails = holder.getView(R.id.tv_model_text),
                        tvAnalysis = holder.getView(R.id.tv_analysis),
                        tvLocation = holder.getView(R.id.tv_location_item);

                tvTitle.setText(TextFormatUtil.format(composition.getTitle()));
                tvLocation.setText(TextFormatUtil.format(composition.getLocation()));

                // The click listeners are set on every bind and capture that row's bean, so a
                // recycled holder always opens the item it currently shows. The model text opens
                // without a login check and passes only the id under "mid".
                tvDetails.setOnClickListener(v -> {
                    Bundle bundle = new IntentBundleBuilder()
                            .putString("mid", composition.getId())
                            .build();
                    launchActivityWithBundle(ModelTextActivity.class, bundle);

                });

                // The analysis screen requires login and receives the whole bean as a parcelable
                // under "mCompositionBean". CompositionAnalysisActivity finishes immediately if
                // that bean or its id is missing.
                tvAnalysis.setOnClickListener(v -> {
                    if (!isLogin()) {
                        gotoLogin();
                        return;
                    }
                    Bundle bundle = new IntentBundleBuilder()
                            .putParcelable("mCompositionBean", composition)
                            .build();
                    launchActivityWithBundle(CompositionAnalysisActivity.class, bundle);

                });
            }
        };
        // Row clicks do nothing; only the two text views inside a row react to taps.
        compositionAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {

            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        compositionRecyclerView.setAdapter(compositionAdapter);
    }



    @Subscribe
    public void onLoginEvent(UserEntity event) {
        if (yearsList == null || yearsList.isEmpty()) {
            if (getPresenter() != null){
                getPresenter().getYearsList();
            }
        } else {
            if (loadingLayout.getStatus() != LoadingLayout.Success) {
                loadingLayout.setStatus(LoadingLayout.Success);
            }
            if (refreshLayout != null) {
                refreshLayout.autoRefresh();
            }
        }
    }
}
