package com.fenvorix.spk.utils;

/**
 * 微信绑定流程状态：绑定进行中时，登录失效不跳转登录页（BaseObserver）。
 */
public class WeChatBindHelper {

    /** True from the WeChat auth request of a bind until the bind answer arrives. */
    public static volatile boolean bindInProgress;

    public static boolean isBindInProgress() {
        return bindInProgress;
    }
}
