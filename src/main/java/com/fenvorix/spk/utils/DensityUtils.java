/*
 * Converts between dp and px using the screen density from App.instance's display metrics,
 * rounding to the nearest integer.
 */
package com.fenvorix.spk.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.fenvorix.spk.App;

public class DensityUtils {

    /**
     * dp转px
     */
    public static int dpToPx(float dp) {
        float scale = App.instance.getResources().getDisplayMetrics().density;
        // For example, 10 dp at density 2.625 gives 26.25, plus 0.5 is 26.75, which the int cast
        // truncates to 26.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * px转dp
     */
    public static int pxToDp(float px) {
        Resources resources = App.instance.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        return (int) (px / dm.density + 0.5f);
    }

}
