/*
 * Lowers the stored TRY_NUMB count by one for non-VIP users, stopping at 0; VIP users are left
 * unchanged.
 */
package com.fenvorix.spk.utils;

import android.app.Activity;

import com.fenvorix.spk.App;

/**
 * 试用次数：非会员每成功打开一次受限内容，TRY_NUMB 减一（不低于 0）。
 */
public class TryCountUtils {

    public static void consumeTryCount(Activity activity) {
        if (App.getUserEntity().isVip()) {
            return;
        }
        int count = PrefsUtils.getInt2(activity, "TRY_NUMB");
        if (count > 0) {
            PrefsUtils.putInt2(activity, "TRY_NUMB", count - 1);
        }
    }
}
