/*
 * Hosts the main screen: a view pager of fragments driven by a bottom tab bar, plus the update
 * check, back-key handling and a GanKao authorization check. The "ai_help_study_show" preference
 * is read separately when building the fragment list, the tab items, the analytics mapping and tab
 * selection, and all of them assume the same value: with it set there are four pages (home,
 * record, AI helper, mine), without it three. A window-insets listener keeps the pager and tab bar
 * clear of the bottom insets. The presenter's version result can open an update dialog, and every
 * onResume repeats the GanKao check, which posts a GanKaoAuthEvent on success.
 */
package com.fenvorix.spk.ui.aty;

import app.adapter.FragmentTabAdapter;

import com.fenvorix.spk.doubao.ui.fragment.AIHelpStudyFragment;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;

import com.aries.ui.view.title.TitleBarView;
import com.umeng.analytics.MobclickAgent;
import com.fenvorix.spk.R;
import com.fenvorix.spk.base.BaseMvpActivity;
import com.fenvorix.spk.event.GanKaoAuthEvent;
import com.fenvorix.spk.event.StudyEvent;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.CheckInfo;
import com.fenvorix.spk.mvp.main.MainPresenter;
import com.fenvorix.spk.utils.ApkUpdateUtils;
import com.fenvorix.spk.utils.DensityUtils;
import com.fenvorix.spk.utils.DialogUtils;
import com.fenvorix.spk.utils.PrefsUtils;
import com.fenvorix.spk.widget.NoTouchViewPager;

import gankao.GanKaoAuthManager;

import java.util.ArrayList;
import java.util.List;

import main.MainView;

import me.majiajie.pagerbottomtabstrip.NavigationController;
import me.majiajie.pagerbottomtabstrip.PageNavigationView;
import me.majiajie.pagerbottomtabstrip.item.BaseTabItem;
import me.majiajie.pagerbottomtabstrip.item.NormalItemView;
import me.majiajie.pagerbottomtabstrip.listener.OnTabItemSelectedListener;

import app.fragment.MineFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import com.fenvorix.spk.ui.frag.RecordFragment;
import com.fenvorix.spk.ui.frag.homes.Home1Fragment;

public class MainActivity extends BaseMvpActivity<MainPresenter> implements MainView {
    public NoTouchViewPager viewPager;
    public PageNavigationView navigationView;
    public NavigationController navigationController;
    /**
     * Page order must match the tab order built in setupBottomTabs, because the controller maps
     * tab indices straight to pager pages.
     */
    public List<Fragment> fragments = new ArrayList<>();
    /**
     * Time of the last back press that showed the exit toast; 0 means none yet.
     */
    public long lastBackPressTime = 0L;

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initData(Bundle bundle) {
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions skip the
        // request; 1001 is the request code.
        if (Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.POST_NOTIFICATIONS"}, 1001);
        }
        viewPager = findViewById(R.id.viewpager);
        navigationView = findViewById(R.id.navigation_view);
        // Views are looked up first because applyInsetsListener returns early when they are null,
        // and the fragments must exist before setupBottomTabs hands them to the adapter.
        applyInsetsListener();
        setupFragments();
        setupBottomTabs();
        getPresenter().onUpdateVersion();
    }

    @Override
    public void initListeners() {
    }

    public final void applyInsetsListener() {
        if (contentView == null || viewPager == null || navigationView == null) return;
        // 58 dp is the pager's base bottom margin, leaving room for the tab bar; converted once
        // and captured by the listener.
        final int bottomPadding = DensityUtils.dpToPx(58.0F);
        ViewCompat.setOnApplyWindowInsetsListener(contentView, (v, insets) -> onApplyInsets(bottomPadding, v, insets));
    }

    public void setupFragments() {
        fragments.add(new Home1Fragment());
        fragments.add(new RecordFragment());
        if (PrefsUtils.getBoolean2(this, "ai_help_study_show")) {
            fragments.add(new AIHelpStudyFragment());
        }
        fragments.add(new MineFragment());
        if (isLogin()) {
            MobclickAgent.onProfileSignIn(getUid());
        }
        // A limit equal to the page count, 3 or 4, keeps every fragment alive while tabs switch.
        viewPager.setOffscreenPageLimit(fragments.size());
    }

    /**
     * Picks three or four tab items from the same flag setupFragments used, so tabs and pages line
     * up.
     */
    public final void setupBottomTabs() {
        if (!PrefsUtils.getBoolean2(this, "ai_help_study_show")) {
            navigationController = navigationView.custom()
                    .addItem(createTabItem(R.mipmap.ic_main_home_un, R.mipmap.ic_main_home, getResources().getString(R.string.tab_home), ContextCompat.getColor(this, R.color.text_sub)))
                    .addItem(createTabItem(R.mipmap.ic_main_gsc_un, R.mipmap.ic_main_gsc, getResources().getString(R.string.tab_gsc), ContextCompat.getColor(this, R.color.text_sub)))
                    .addItem(createTabItem(R.mipmap.ic_main_wode_un, R.mipmap.ic_main_wode, getResources().getString(R.string.tab_profile), ContextCompat.getColor(this, R.color.text_sub)))
                    .build();
        } else {
            navigationController = navigationView.custom()
                    .addItem(createTabItem(R.mipmap.ic_main_home_un, R.mipmap.ic_main_home, getResources().getString(R.string.tab_home), ContextCompat.getColor(this, R.color.text_sub)))
                    .addItem(createTabItem(R.mipmap.ic_main_gsc_un, R.mipmap.ic_main_gsc, getResources().getString(R.string.tab_gsc), ContextCompat.getColor(this, R.color.text_sub)))
                    .addItem(createTabItem(R.mipmap.ic_main_ai_helper_un, R.mipmap.ic_main_ai_helper, getResources().getString(R.string.tab_ai_helper), ContextCompat.getColor(this, R.color.text_sub)))
                    .addItem(createTabItem(R.mipmap.ic_main_wode_un, R.mipmap.ic_main_wode, getResources().getString(R.string.tab_profile), ContextCompat.getColor(this, R.color.text_sub)))
                    .build();
        }
        titleBar.setVisibility(View.GONE);
        viewPager.setAdapter(new FragmentTabAdapter(getSupportFragmentManager(), fragments));
        navigationController.setupWithViewPager(viewPager);
        navigationController.addTabItemSelectedListener(new OnTabItemSelectedListener() {
            @Override
            public void onSelected(int index, int old) {
                // The title bar is hidden again on every selection, not just at setup.
                getTitleBar(MainActivity.this).setVisibility(View.GONE);
                if (!PrefsUtils.getBoolean2(MainActivity.this, "ai_help_study_show")) {
                    // Logs an analytics event for the selected tab; with the AI tab present, index
                    // 2 is logged under the "home" key and the mine tab moves to index 3.
                    switch (index) {
                        case 0:
                            MobclickAgent.onEvent(MainActivity.this, "home", "底部导航-教材同步");
                            break;
                        case 1:
                            MobclickAgent.onEvent(MainActivity.this, "gsc", "底部导航-同步练习");
                            break;
                        case 2:
                            MobclickAgent.onEvent(MainActivity.this, "wode", "底部导航-我的点击");
                            break;
                    }
                } else {
                    switch (index) {
                        case 0:
                            MobclickAgent.onEvent(MainActivity.this, "home", "底部导航-教材同步");
                            break;
                        case 1:
                            MobclickAgent.onEvent(MainActivity.this, "gsc", "底部导航-同步练习");
                            break;
                        case 2:
                            MobclickAgent.onEvent(MainActivity.this, "home", "底部导航-AI助学");
                            break;
                        case 3:
                            MobclickAgent.onEvent(MainActivity.this, "wode", "底部导航-我的点击");
                            break;
                    }
                }
            }

            @Override
            public void onRepeat(int index) {
            }
        });
    }

    public final void checkGanKaoAuth() {
        // Skips the check once authorized; otherwise the result comes back asynchronously to
        // onGanKaoAuthChecked.
        if (GanKaoAuthManager.isAuthorized()) return;
        GanKaoAuthManager.checkAuth(success -> onGanKaoAuthChecked(success));
    }

    // Moves the tab bar and pager above the bottom insets; hides the tab bar while the second inset is non-zero
    public final WindowInsetsCompat onApplyInsets(int baseBottomPadding, View view, WindowInsetsCompat insets) {
        // Example: a 48 px system-bar inset at 3x density gives the tab bar a 48 px bottom margin
        // and the pager 174 + 48 = 222 px.
        int keyboardHeight = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom;
        int navigationHeight = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom;
        ViewGroup.MarginLayoutParams navigationParams = (ViewGroup.MarginLayoutParams) navigationView.getLayoutParams();
        // Layout params are reset only when a value changes, so repeated insets dispatches don't
        // trigger needless relayouts.
        if (navigationParams.bottomMargin != keyboardHeight) {
            navigationParams.bottomMargin = keyboardHeight;
            navigationView.setLayoutParams(navigationParams);
        }
        int viewPagerMargin = baseBottomPadding + keyboardHeight;
        ViewGroup.MarginLayoutParams viewPagerParams = (ViewGroup.MarginLayoutParams) viewPager.getLayoutParams();
        if (viewPagerParams.bottomMargin != viewPagerMargin) {
            viewPagerParams.bottomMargin = viewPagerMargin;
            viewPager.setLayoutParams(viewPagerParams);
        }
        int targetVisibility = navigationHeight > 0 ? View.GONE : View.VISIBLE;
        if (navigationView.getVisibility() != targetVisibility) {
            navigationView.setVisibility(targetVisibility);
        }
        return insets;
    }

    public final BaseTabItem createTabItem(int normalIcon, int selectedIcon, String title, int defaultColor) {
        NormalItemView itemView = new NormalItemView(this);
        itemView.initialize(normalIcon, selectedIcon, title);
        itemView.setTextDefaultColor(ContextCompat.getColor(this, R.color.text_sub));
        // Every call here passes text_sub, so checked and unchecked labels share that colour.
        itemView.setTextCheckedColor(defaultColor);
        return itemView;
    }

    public final void onGanKaoAuthChecked(boolean success) {
        // The check may finish after the activity is closing, so the event is posted only while it
        // is still alive.
        if (success && !isFinishing() && !isDestroyed()) {
            EventBus.getDefault().post(new GanKaoAuthEvent());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        checkGanKaoAuth();
    }

    @Override
    public void onVersionChecked(BaseModel<CheckInfo> response) {
        // The dialog opens only when the state and constraints flags are both true and a download
        // URL exists.
        if (response.getData().isState() && response.getData().isConstraints() && !TextUtils.isEmpty(response.getData().getApkFileUrl())) {
            DialogUtils.showUpdateDialog(this, response.getData(), this::installApk);
        }
    }

    public final void installApk(CheckInfo checkInfo) {
        ApkUpdateUtils.startApkDownload(this, checkInfo.getApkFileUrl());
        showToast(R.string.download_apk);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Back first returns to the home tab; only on home does it count toward exiting.
            if (navigationController.getSelected() != 0) {
                navigationController.setSelect(0);
                return true;
            }
            long currentTime = System.currentTimeMillis();
            // Example: the first press on home shows the toast and records the time; a second
            // press within 2000 ms finishes the activity, and a later one shows the toast again.
            if (currentTime - lastBackPressTime > 2000) {
                showToast(R.string.press_again_exit);
                lastBackPressTime = System.currentTimeMillis();
                return true;
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public boolean selectAiHelpTab() {
        // Moves the pager straight to page 2 without animation and reports whether the AI page
        // exists.
        if (PrefsUtils.getBoolean2(this, "ai_help_study_show")) {
            viewPager.setCurrentItem(2, false);
            return true;
        }
        return false;
    }

    public void selectTab(int index) {
        // Without the AI tab, a request for index 2 is moved to 1; other indices pass through
        // unchanged.
        if (!PrefsUtils.getBoolean2(this, "ai_help_study_show") && index == 2) {
            index--;
        }
        if (navigationController != null) {
            navigationController.setSelect(index);
        }
    }

    public void resetToHome() {
        if (viewPager != null) {
            viewPager.setCurrentItem(0, false);
        }
    }

    @Subscribe
    public void gotoStudy(StudyEvent event) {
        // A StudyEvent always returns the user to the home tab.
        selectTab(0);
    }

    /**
     * Lets the anonymous tab listener reach this activity's titleBar field.
     */
    public static TitleBarView getTitleBar(MainActivity activity) {
        return activity.titleBar;
    }
}
