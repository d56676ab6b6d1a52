/*
 * Shows poetry categories in a four-column grid with a search box that filters them locally.
 * loadData binds the views, sets up search, refresh and the grid, then asks the presenter for the
 * category list. allTypes holds the full list from the presenter and displayList is what the
 * adapter shows; typing filters allTypes into displayList. Tapping a category opens WorksActivity
 * when it has children, PoetWorksActivity when it has none, or the phone login screen when logged
 * out.
 */
package com.fenvorix.spk.ui.frag;

import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aries.ui.view.radius.RadiusLinearLayout;
import com.aries.ui.view.radius.RadiusTextView;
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
import com.fenvorix.spk.model.PoetryTypeBean;
import com.fenvorix.spk.mvp.poetry.TypePoetryPresenter;
import com.fenvorix.spk.ui.aty.PoetWorksActivity;
import com.fenvorix.spk.ui.aty.WorksActivity;
import com.fenvorix.spk.utils.BundleBuilder;
import com.fenvorix.spk.utils.DensityUtils;
import com.fenvorix.spk.widget.transform.GridSpacingItemDecoration;

import poetry.TypePoetryView;

import java.util.ArrayList;
import java.util.List;

public class TypePoetryFragment extends BaseMvpFragment<TypePoetryPresenter> implements TypePoetryView {

    public RadiusLinearLayout searchLayout;
    public TextView hintText;
    public EditText searchInput;
    public RecyclerView recyclerView;
    public LoadingLayout loadingLayout;
    public SmartRefreshLayout refreshLayout;
    public CommonAdapter<PoetryTypeBean> adapter;
    public List<PoetryTypeBean> allTypes;
    public List<PoetryTypeBean> displayList;

    private String getSearchText() {
        // Trimmed, so surrounding spaces are ignored when matching; a box holding only spaces
        // passes the emptiness check in afterTextChanged but filters with "", which every name
        // contains, so all categories are shown.
        return searchInput.getText().toString().trim();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_type_poetry;
    }

    private void initRefresh() {
        refreshLayout.setEnableRefresh(false);
        // Both gestures are off. Reloading goes through onReloadClick, which asks the presenter again.
        refreshLayout.setEnableLoadMore(false);
        // Both gestures are disabled, so this listener runs only if a refresh is started in code.
        refreshLayout.setOnRefreshListener(this::onRefreshRequest);
        loadingLayout.setOnReloadListener(this::onReloadClick);
    }

    private void initList() {
        // Four columns with 13dp spacing between cells.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(4, DensityUtils.dpToPx(13), true));
        allTypes = new ArrayList<>();
        displayList = new ArrayList<>();
        // Bound to displayList, so search and reload change that list in place and then notify.
        adapter = new CommonAdapter<PoetryTypeBean>(getContext(), R.layout.item_poetry_type, displayList) {
            @Override
            public void convert(ViewHolder holder, PoetryTypeBean item, int position) {
                RadiusTextView radiusTextView = holder.getView(R.id.radiusTextView);
                radiusTextView.setText(item.getName());
            }
        };
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                if (isLogin()) {
                    // A category with a non-empty child list opens WorksActivity, any other opens
                    // PoetWorksActivity; the bean is cast to Parcelable to go into the bundle
                    // under "Poetry_Type_Bean".
                    if (displayList.get(position).getChild() != null && displayList.get(position).getChild().size() > 0)
                        activity.startActivity(WorksActivity.class, new BundleBuilder().put("Poetry_Type_Bean", (Parcelable) displayList.get(position)).build());
                    else
                        activity.startActivity(PoetWorksActivity.class, new BundleBuilder().put("Poetry_Type_Bean", (Parcelable) displayList.get(position)).build());
                } else {
                    // Logged-out users are sent to phone login instead of the category.
                    LoginByPhoneActivity.start(activity);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });

        recyclerView.setAdapter(adapter);
    }

    private void onRefreshRequest(RefreshLayout refreshLayout) {
        getPresenter().getPoetryTypeList();
    }


    @Override
    public TypePoetryPresenter createPresenter() {
        return new TypePoetryPresenter(this);
    }

    public final void initSearch() {
        // Makes the container focusable and swaps the static hint for the editable input.
        searchLayout.setFocusable(true);
        searchLayout.setFocusableInTouchMode(true);
        hintText.setVisibility(View.GONE);
        searchInput.setVisibility(View.VISIBLE);

        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An emptied box restores the full list; any other text goes through filterList.
                if (TextUtils.isEmpty(s.toString())) {
                    displayList.clear();
                    displayList.addAll(allTypes);
                    adapter.notifyDataSetChanged();
                } else {
                    filterList();
                }
            }


        });
    }

    public final void onReloadClick(View v) {
        if (getPresenter() != null) {
            getPresenter().getPoetryTypeList();
        }
    }

    @Override
    public void loadData() {
        super.loadData();
        searchLayout = rootView.findViewById(R.id.searchLayout);
        hintText = rootView.findViewById(R.id.hintText);
        searchInput = rootView.findViewById(R.id.searchInput);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        loadingLayout = rootView.findViewById(R.id.loadingLayout);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);

        initSearch();
        initRefresh();
        initList();
        if (getPresenter() != null) getPresenter().getPoetryTypeList();
    }

    public final void filterList() {
        // Case-sensitive substring match on each name; e.g. query "an" keeps "Tang" and drops
        // "Song". With no categories loaded displayList is left as is, but the adapter is still
        // notified.
        if (allTypes != null && allTypes.size() > 0) {
            displayList.clear();
            for (PoetryTypeBean i : allTypes
            ) {
                if (i.getName().contains(getSearchText()))
                    displayList.add(i);
            }

        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onTypesLoaded(BaseModel<List<PoetryTypeBean>> event) {
        // Closes a running refresh before showing the new data.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        }
        loadingLayout.setStatus(0);
        // Both lists receive the full data; any text still in the search box is applied only on
        // its next change.
        displayList.clear();
        displayList.addAll(event.getData());
        allTypes.clear();
        allTypes.addAll(event.getData());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onTypesError(String msg) {
        try {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.finishRefresh();
            }
            // A message equal to the DATA_EMPTY string selects status 1, and any other message
            // selects 2.
            if ("com.fenvorix.spk.DATA_EMPTY".equals(msg)) {
                loadingLayout.setStatus(1);
            } else {
                loadingLayout.setStatus(2);
            }
            // Only displayList is cleared; allTypes keeps earlier categories, so clearing the
            // search box brings them back.
            displayList.clear();
            adapter.notifyDataSetChanged();
        } catch (NullPointerException e) {
            Log.e("SPK_NAIN", "variable not attached");
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Paired with onPageStart in onResume to time this page in analytics.
        MobclickAgent.onPageEnd("TypePoetryFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("TypePoetryFragment");
    }
}
