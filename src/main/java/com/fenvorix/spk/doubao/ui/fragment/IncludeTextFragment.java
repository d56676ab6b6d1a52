/*
 * Supplies the layout for a list screen and, when data loading starts, looks up its loading
 * wrapper, refresh wrapper and RecyclerView from rootView, so rootView must already be inflated by
 * then.
 */
package com.fenvorix.spk.doubao.ui.fragment;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.weavey.loading.lib.LoadingLayout;
import com.fenvorix.spk.R;
import com.fenvorix.spk.base.BaseFragment;

public class IncludeTextFragment extends BaseFragment {
    public LoadingLayout loadingLayout;
    public SmartRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    @Override
    public int getLayoutId() {
        return R.layout.fragment_include_text;
    }

    @Override
    public void loadData() {
        super.loadData();
        Bundle p1 = getArguments();
        if(p1 != null){
            String toolbarTitle = p1.getString("p1","");
        }
        // These lookups run after the base loadData call, so the three fields stay null until that
        // point.
        loadingLayout= rootView.findViewById(R.id.loading_layout);
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        recyclerView = rootView.findViewById(R.id.rv_list);
    }
}
