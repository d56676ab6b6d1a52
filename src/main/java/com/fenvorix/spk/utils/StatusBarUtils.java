package com.fenvorix.spk.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

/**
 * 状态栏高度、透明状态栏、状态栏文字深浅
 */
public class StatusBarUtils {

    /** Height of the status bar in px. */
    public static int getStatusBarHeight(Activity activity) {
        return getStatusBarHeightFromInternal(activity);
    }

    /** Height of the status bar in px from the system dimen status_bar_height, 0 if unknown. */
    public static int getStatusBarHeightFromInternal(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    /** Content under a transparent status bar. */
    public static void transparentStatusBar(Activity activity) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        WindowCompat.setDecorFitsSystemWindows(window, false);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * @param transparent whether the bar is made transparent first
     * @param darkText    dark status bar icons/text (for light backgrounds)
     */
    public static void setStatusBarMode(Activity activity, boolean transparent, boolean darkText) {
        if (transparent) {
            transparentStatusBar(activity);
        }
        Window window = activity.getWindow();
        new WindowInsetsControllerCompat(window, window.getDecorView()).setAppearanceLightStatusBars(darkText);
    }
}
