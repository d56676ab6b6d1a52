/*
 * Shows the activity_play layout; both hooks from BaseActivity, initListeners and initData, are
 * left empty.
 */
package com.fenvorix.spk.ui.aty;

import com.fenvorix.spk.R;
import android.os.Bundle;

import com.fenvorix.spk.base.BaseActivity;

public class PlayActivity extends BaseActivity {

    @Override
    public void initListeners() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_play;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }
}
