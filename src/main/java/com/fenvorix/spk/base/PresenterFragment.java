/*
 * Fragment base that ties a presenter to its view's lifetime: createPresenter runs in
 * onViewCreated, and onDestroyView detaches the presenter and drops it.
 */
package com.fenvorix.spk.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class PresenterFragment<P extends BasePresenter> extends BaseFragment {

    public P presenter;

    public abstract P  createPresenter();

    public P getPresenter() {
        // Returns the field as it is: null before onViewCreated and after onDestroyView.
        return presenter == null ? null : presenter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        return v;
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
        // Created before super.onViewCreated because that call runs loadData, which may use the
        // presenter; a new presenter is made each time the view is created.
        presenter = createPresenter();
        super.onViewCreated(view, savedInstanceState);
    }
}
