package com.fenvorix.spk.model;

import android.graphics.drawable.Drawable;

/**
 * An app market installed on the device: its name, icon and package.
 */
public class AppMarketInfo {
    private final String name;
    private final Drawable dlogo;
    private final String packageName;

    public AppMarketInfo(String name, Drawable dlogo, String packageName) {
        this.name = name;
        this.dlogo = dlogo;
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public Drawable getDlogo() {
        return dlogo;
    }

    public String getPackageName() {
        return packageName;
    }
}
