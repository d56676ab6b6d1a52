/*
 * Hosts a HomeFragment in the container view. When the launching intent carries wkGradeId, that id
 * and wkTitle are passed to the fragment as arguments, and a non-empty wkTitle becomes the title.
 */
package com.fenvorix.spk.ui.aty;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.fragment.HomeFragment;

import com.fenvorix.spk.R;
import com.fenvorix.spk.base.BaseActivity;

public class OldKcVideoActivity extends BaseActivity {

    @Override
    public void initListeners() {
        titleBar.setTitleMainText("");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_old_kcvideo_layout;
    }

    @Override
    public void initData(Bundle saveIntentDataBundleState) {
        Fragment homeFragment = new HomeFragment();
        
        Bundle args = getIntent().getExtras();
        // Arguments are passed on only when the wkGradeId key is present; a missing or null value
        // becomes an empty string through the getString default.
        if (args != null && args.containsKey("wkGradeId")) {
            Bundle fragmentArgs = new Bundle();
            fragmentArgs.putString("wkGradeId", args.getString("wkGradeId", ""));
            fragmentArgs.putString("wkTitle", args.getString("wkTitle", ""));
            homeFragment.setArguments(fragmentArgs);
            
            // 可以根据wkTitle设置标题
            String wkTitle = args.getString("wkTitle", "");
            if (wkTitle != null && !wkTitle.isEmpty()) {
                titleBar.setTitleMainText(wkTitle);
            }
        }
        
        // The fragment is added only when the container is empty. After the activity is recreated,
        // the fragment manager restores the earlier fragment, so the new HomeFragment is left
        // unused.
        if (getSupportFragmentManager().findFragmentById(R.id.container_id) == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.container_id, homeFragment);
            transaction.commit();
        }
    }
}
