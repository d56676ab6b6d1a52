/*
 * Returns the screen width and height in pixels from the display metrics of App.instance's
 * resources, read anew on each call.
 */
package com.fenvorix.spk.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.fenvorix.spk.App;

public class ScreenMetrics {

    /**
     * App.instance must be set before either method is called.
     */
    public static int getScreenWidth() {
        Resources resources = App.instance.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight() {
        Resources resources = App.instance.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        return dm.heightPixels;
    }
}
