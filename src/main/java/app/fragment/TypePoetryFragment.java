/*
 * Shows poetry types in a four-column grid that the search box filters locally. allTypes holds
 * every type from the last successful load. displayList is the adapter's list, holding either a
 * copy of all types or the ones whose name contains the search text. Loading happens in loadData
 * and through the loading layout's reload button, because both swipe gestures are turned off.
 * Tapping a type requires login and opens one of two screens, depending on whether the type has
 * children.
 */
package app.fragment;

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
import com.fenvorix.spk.base.PresenterFragment;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.PoetryTypeBean;
import com.fenvorix.spk.mvp.poetry.TypePoetryPresenter;
import com.fenvorix.spk.ui.aty.PoetWorksActivity;
import com.fenvorix.spk.ui.aty.WorksActivity;
import com.fenvorix.spk.utils.DensityUtils;
import com.fenvorix.spk.utils.IntentBundleBuilder;

import poetry.TypePoetryView;

import java.util.ArrayList;
import java.util.List;

import com.fenvorix.spk.widget.transform.GridSpacingItemDecoration;

public class TypePoetryFragment extends PresenterFragment<TypePoetryPresenter> implements TypePoetryView {
    public LoadingLayout loadingLayout;
    public TextView hintText;
    public EditText searchInput;
    public SmartRefreshLayout refreshLayout;
    public RadiusLinearLayout rootLayout;
    public CommonAdapter<PoetryTypeBean> typeAdapter;
    public RecyclerView typeRecycler;
    /**
     * The adapter shares this list, so filtering changes it in place.
     */
    public List<PoetryTypeBean> displayList;
    /**
     * The unfiltered source for filtering. It is replaced only by a successful load, so an error
     * leaves it as it was.
     */
    public List<PoetryTypeBean> allTypes;

    private String getSearchText() {
        // The text is trimmed, so surrounding spaces do not affect matching.
        return searchInput.getText().toString().trim();
    }

    private void initRefreshAndReload() {
        // With both gestures off, loading happens only from loadData and onReloadClicked.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(layout -> onRefreshRequested(layout));
        loadingLayout.setOnReloadListener(view -> onReloadClicked(view));
    }

    private void initTypeList() {
        typeRecycler.setLayoutManager(new GridLayoutManager(getContext(), 4));
        // Four spans with 13 dp spacing, matching the four-column GridLayoutManager above.
        typeRecycler.addItemDecoration(new GridSpacingItemDecoration(4, DensityUtils.dpToPx(13.0f), true));
        allTypes = new ArrayList<>();
        displayList = new ArrayList<>();
        typeAdapter = new CommonAdapter<PoetryTypeBean>(getContext(), R.layout.item_poetry_type, displayList) {
            @Override
            public void convert(ViewHolder holder, PoetryTypeBean bean, int position) {
                ((RadiusTextView) holder.getView(R.id.item_poetry_type_tv)).setText(bean.getName());
            }
        };
        typeAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                if (!isLogin()) {
                    gotoLogin();
                    return;
                }
                // A type with no children opens PoetWorksActivity, otherwise WorksActivity. In
                // both cases the clicked bean is passed as a parcelable under "Poetry_Type_Bean".
                if (displayList.get(position).getChild() == null || displayList.get(position).getChild().isEmpty()) {
                    activity.launchActivityWithBundle(PoetWorksActivity.class, new IntentBundleBuilder().putParcelable("Poetry_Type_Bean", displayList.get(position)).getBundle());
                } else {
                    activity.launchActivityWithBundle(WorksActivity.class, new IntentBundleBuilder().putParcelable("Poetry_Type_Bean", displayList.get(position)).getBundle());
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) { return false; }
        });
        typeRecycler.setAdapter(typeAdapter);
    }

    private void onRefreshRequested(RefreshLayout layout) {
        getPresenter().getPoetryTypeList();
    }

    @Override
    public void onTypeListLoaded(BaseModel<List<PoetryTypeBean>> model) {
        // finishRefresh is called only while a refresh is running.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        }
        loadingLayout.setStatus(LoadingLayout.Success);
        displayList.clear();
        // Both lists are refilled from the same data, so the grid shows every type regardless of
        // any search text until that text changes again.
        displayList.addAll(model.getData());
        allTypes.clear();
        allTypes.addAll(model.getData());
        typeAdapter.notifyDataSetChanged();
    }

    @Override
    public void onTypeListError(String msg) {
        try {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.finishRefresh();
            }
            // The DATA_EMPTY message selects the Empty status, and any other message selects
            // Error.
            if ("com.fenvorix.spk.DATA_EMPTY".equals(msg)) {
                loadingLayout.setStatus(LoadingLayout.Empty);
            } else {
                loadingLayout.setStatus(LoadingLayout.Error);
            }
            // Only the shown list is cleared. allTypes is kept, so clearing the search box
            // afterwards restores the types from the last successful load.
            displayList.clear();
            typeAdapter.notifyDataSetChanged();
        } catch (NullPointerException e) {
            Log.e("SPK_NAIN", "variable not attached");
        }
    }

    @Override
    public TypePoetryPresenter createPresenter() {
        return new TypePoetryPresenter(this);
    }

    @Override
    public void loadData() {
        super.loadData();
        rootLayout = rootView.findViewById(R.id.search_rl);
        hintText = rootView.findViewById(R.id.search_text);
        searchInput = rootView.findViewById(R.id.search_input);
        typeRecycler = rootView.findViewById(R.id.recycler_view);
        loadingLayout = rootView.findViewById(R.id.loading_layout);
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        initSearch();
        initRefreshAndReload();
        initTypeList();
        if (getPresenter() != null) {
            getPresenter().getPoetryTypeList();
        }
    }

    public final void initSearch() {
        // Making the root focusable lets it take focus, so the input need not hold focus when the
        // page opens.
        rootLayout.setFocusable(true);
        rootLayout.setFocusableInTouchMode(true);
        // The static hint is hidden and the editable input shown in its place.
        hintText.setVisibility(View.GONE);
        searchInput.setVisibility(View.VISIBLE);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text restores the full list without filtering. Text made only of spaces is
                // not empty here, but it trims to "", which every name contains, so applyFilter
                // also shows every type.
                if (TextUtils.isEmpty(s.toString())) {
                    displayList.clear();
                    displayList.addAll(allTypes);
                    typeAdapter.notifyDataSetChanged();
                    return;
                }
                applyFilter();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("TypePoetryFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("TypePoetryFragment");
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_type_poetry;
    }

    public final void onReloadClicked(View view) {
        if (getPresenter() != null) {
            getPresenter().getPoetryTypeList();
        }
    }

    /**
     * Keeps the types whose name contains the trimmed search text as a substring, with case
     * counting. For example, "ab" matches "cab" but not "AB". When allTypes is empty, displayList
     * is left unchanged and only a redraw happens.
     */
    public final void applyFilter() {
        if (allTypes != null && allTypes.size() > 0) {
            displayList.clear();
            for (PoetryTypeBean type : allTypes) {
                // getSearchText is read again for each type, so the text is trimmed once per
                // comparison.
                if (type.getName().contains(getSearchText())) {
                    displayList.add(type);
                }
            }
        }
        typeAdapter.notifyDataSetChanged();
    }
}
