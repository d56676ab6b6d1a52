/*
 * Hosts a PreparationContainerFragment in the common container below a title bar with the
 * preparation title, a back-arrow drawable and light status-bar mode. The container's top margin
 * is set to 0, and the fragment is added only on a fresh start.
 */
package com.fenvorix.spk.ui.aty;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.fragment.PreparationContainerFragment;

import com.fenvorix.spk.R;
import com.fenvorix.spk.base.BaseActivity;

public class PreparationActivity extends BaseActivity {

    @Override
    public void initListeners() {
        titleBar.setTitleMainText(getString(R.string.preparation_page_title))
                .setLeftTextDrawable(R.drawable.return_arrows);
        titleBar.setStatusBarLightMode(true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_common_with_bar;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        FrameLayout frameLayout = findViewById(R.id.activity_common_container);

        // The cast holds only while the container's parent gives it margin-capable layout params.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) frameLayout.getLayoutParams();
        layoutParams.topMargin = 0;
        frameLayout.setLayoutParams(layoutParams);

        // On recreation the fragment manager restores the existing fragment, so adding here again
        // would create a duplicate.
        if (savedInstanceState != null) {
            return;
        }
        FragmentTransaction fr = getSupportFragmentManager().beginTransaction();
        Fragment content = new PreparationContainerFragment();

        fr.add(R.id.activity_common_container, content);
        fr.commit();
    }
}
