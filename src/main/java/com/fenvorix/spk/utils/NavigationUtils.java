/*
 * Two navigation helpers: startActivityWithBundle starts target with args as extras, skipping them
 * when null, and consumeTryCount forwards to TryCountUtils.
 */
package com.fenvorix.spk.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 页面跳转
 */
public class NavigationUtils {

    public static void startActivityWithBundle(Activity from, Class<? extends Activity> target, Bundle args) {
        Intent intent = new Intent(from, target);
        if (args != null) {
            intent.putExtras(args);
        }
        from.startActivity(intent);
    }

    public static void consumeTryCount(Activity activity) {
        TryCountUtils.consumeTryCount(activity);
    }
}
