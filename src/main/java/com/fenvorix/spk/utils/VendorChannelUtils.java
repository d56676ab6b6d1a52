/*
 * Reports a build channel name as a fixed string; each vendor and ad check is a substring test on
 * that constant, so the results never change at runtime.
 */
package com.fenvorix.spk.utils;

public class VendorChannelUtils {

    /** 当前渠道名 */
    public static String getChannelName() {
        return "xiaomi_adv";
    }

    public static boolean isHuawei() {
        return getChannelName().contains("huawei");
    }

    public static boolean isAdvChannel() {
        return getChannelName().contains("_adv");
    }

    public static boolean isXiaomi() {
        return getChannelName().contains("xiaomi");
    }
}
