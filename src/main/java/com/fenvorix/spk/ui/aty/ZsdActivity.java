/*
 * Hosts a KnowledgeChoseFragment in a frame below a title bar that shows only a back icon and no
 * title text. initData removes the frame's top margin and then adds the fragment.
 */
package com.fenvorix.spk.ui.aty;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.fragment.KnowledgeChoseFragment;

import com.fenvorix.spk.R;
import com.fenvorix.spk.base.BaseActivity;

public class ZsdActivity extends BaseActivity {
    @Override
    public void initListeners() {
        titleBar.setTitleMainText("").setLeftTextDrawable(R.drawable.ic_back);
        titleBar.setStatusBarLightMode(false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_zsd;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        FrameLayout framLayout = findViewById(R.id.fram_layout);
        // The cast requires the frame's parent to supply margin layout params. Setting topMargin
        // to 0 removes any top offset from the layout.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) framLayout.getLayoutParams();
        params.topMargin = 0;
        framLayout.setLayoutParams(params);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The fragment is added only when the container is empty, so on recreation the fragment
        // restored by the FragmentManager is reused rather than a second one being stacked.
        if (fragmentManager.findFragmentById(R.id.fram_layout) == null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.fram_layout, new KnowledgeChoseFragment());
            transaction.commit();
        }
    }
}
