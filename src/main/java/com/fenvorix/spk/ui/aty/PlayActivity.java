package com.fenvorix.spk.ui.aty;

import android.os.Bundle;

import com.fenvorix.spk.base.BaseActivity;

/**
 * This shows its layout only. No listeners or data are set up.
 */
public class PlayActivity extends BaseActivity {

    @Override
    public void initListeners() {
    }

    @Override
    public int getLayoutId() {
        return 2131558456;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }
}
