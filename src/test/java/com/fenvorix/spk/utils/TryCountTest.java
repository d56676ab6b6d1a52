/*
 * Tests TryCountUtils.consumeTryCount against the counter that PrefsUtils stores under TRY_NUMB.
 * With no user stored, the counter goes from 1 to 0 and then stays at 0. After a VIP user is
 * stored and App.reloadAllCaches makes App read it, a counter of 5 is left unchanged.
 */
package com.fenvorix.spk.utils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.fenvorix.spk.App;
import com.fenvorix.spk.model.UserEntity;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The trial counters' store: unset reads -1, a non-VIP view spends one try down to 0, a VIP spends none. */
@RunWith(RobolectricTestRunner.class)
public class TryCountTest {

    @Test
    public void nonVipSpendsOneTryPerViewDownToZero() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // A key never written reads -1.
        assertEquals(-1, PrefsUtils.getInt2(activity, "TRY_NUMB"));
        PrefsUtils.putInt2(activity, "TRY_NUMB", 1);
        TryCountUtils.consumeTryCount(activity);
        assertEquals(0, PrefsUtils.getInt2(activity, "TRY_NUMB"));
        // A second call at 0 must leave the counter at 0 rather than take it below.
        TryCountUtils.consumeTryCount(activity);
        assertEquals(0, PrefsUtils.getInt2(activity, "TRY_NUMB"));
    }

    @Test
    public void vipSpendsNoTry() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // The stored user's JSON sets both isVip true and vip 1.
        PrefsUtils.putUserEntity(activity, new Gson().fromJson("{\"id\":\"u1\",\"isVip\":true,\"vip\":1}", UserEntity.class));
        App.reloadAllCaches();
        PrefsUtils.putInt2(activity, "TRY_NUMB", 5);
        TryCountUtils.consumeTryCount(activity);
        assertEquals(5, PrefsUtils.getInt2(activity, "TRY_NUMB"));
    }
}
