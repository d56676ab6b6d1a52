/*
 * A fragment base that ties a presenter's lifetime to the fragment's view. createPresenter makes a
 * fresh presenter in onViewCreated, and onDestroyView detaches and drops it.
 */
package com.fenvorix.spk.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

public abstract class BaseMvpFragment<P extends BasePresenter> extends BaseFragment {
    public abstract P createPresenter();

    public P presenter;

    public P getPresenter() {
        // Returns null before onViewCreated and after onDestroyView.
        return presenter == null ? null : presenter;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragmentView = super.onCreateView(inflater, container, savedInstanceState);
        return fragmentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.detachView();
            presenter = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The presenter is created before the superclass callback runs, so code reached from
        // super.onViewCreated can already use it.
        presenter = createPresenter();
        super.onViewCreated(view, savedInstanceState);
    }
}
