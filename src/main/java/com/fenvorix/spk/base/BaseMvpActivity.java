/*
 * Adds a presenter to BaseActivity: the subclass factory builds it before super.onCreate so
 * initData and the other setup hooks can use it, and onDestroy detaches and drops it before the
 * base cleanup runs.
 */
package com.fenvorix.spk.base;

import android.os.Bundle;

public abstract class BaseMvpActivity<P extends BasePresenter> extends BaseActivity {

    public P presenter;

    public P getPresenter() {
        if (presenter == null) {
            throw new IllegalStateException("mvpPresenter not attached");
        }

        return presenter;
    }


    public abstract P createPresenter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        presenter = createPresenter();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.detachView();
            presenter = null;
        }
        super.onDestroy();
    }

}
