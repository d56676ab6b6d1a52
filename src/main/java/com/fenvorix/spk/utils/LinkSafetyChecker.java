/*
 * Classifies link strings by scheme and host; shouldOpenExternally is the plain negation of
 * isTrustedHttpUrl.
 */
package com.fenvorix.spk.utils;

import android.net.Uri;
import android.text.TextUtils;

/**
 * 网页链接检查：页面里只打开 http/https 链接，其他协议（intent:、tel:、应用自定义协议等）不在页面内打开。
 */
public class LinkSafetyChecker {

    /**
     * 带主机名的 http/https 地址
     */
    public static boolean isTrustedHttpUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        return ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()))
                && !TextUtils.isEmpty(uri.getHost());
    }

    /**
     * 不是 http/https 的链接（含空链接）：不在页面内打开
     */
    public static boolean shouldOpenExternally(String url) {
        return !isTrustedHttpUrl(url);
    }
}
