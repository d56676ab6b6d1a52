/*
 * Hosts a PoetryFragment in the common container under the title bar, handing it the launching
 * Intent's extras as its arguments. The container gets 4dp of top padding on every start.
 */
package com.fenvorix.spk.ui.aty;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.fragment.PoetryFragment;

import com.fenvorix.spk.R;
import com.fenvorix.spk.base.BaseActivity;
import com.fenvorix.spk.utils.DensityUtils;

public class PoetryActivity extends BaseActivity {

    @Override
    public void initListeners() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_common_with_bar;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        FrameLayout frameLayout = findViewById(R.id.activity_common_container);
        frameLayout.setPadding(0, DensityUtils.dpToPx(4.0F), 0, 0);

        // After recreation the fragment manager restores the existing fragment, so adding again
        // would stack a second one.
        if (savedInstanceState != null) {
            return;
        }
        FragmentTransaction fr = getSupportFragmentManager().beginTransaction();

        Fragment content = new PoetryFragment();
        Bundle args = getIntent().getExtras();
        if (args != null) {
            content.setArguments(args);
        }
        fr.add(R.id.activity_common_container, content);
        fr.commit();
    }
}
