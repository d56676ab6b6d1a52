package com.fenvorix.spk.utils;

import android.text.TextUtils;

import com.fenvorix.spk.base.ApiClients;

import java.util.Random;

/**
 * 图片/网页地址：相对地址补全到应用服务器，再经 ApiClients.serverUrl。
 */
public class UrlUtils {

    /** Host of relative image paths sent by the app server. */
    public static final String BASE_URL = "http://api.example/";

    public static final Random random = new Random();

    /** Turns backslashes into slashes and drops repeated slashes (the "//" after the scheme stays). */
    public static String normalizeSlashes(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        return url.trim().replace('\\', '/').replaceAll("(?<!:)/{2,}", "/");
    }

    /** A full URL for an image or page path: relative paths are put under BASE_URL. */
    public static String toAbsoluteUrl(String url) {
        String path = normalizeSlashes(url);
        if (path.isEmpty()) {
            return "";
        }
        if (!path.startsWith("http://") && !path.startsWith("https://")) {
            path = BASE_URL + (path.startsWith("/") ? path.substring(1) : path);
        }
        return ApiClients.serverUrl(path);
    }

    public static String getImageUrl(String url) {
        return toAbsoluteUrl(url);
    }

    public static boolean isValidUrl(String url) {
        return !TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"));
    }

    public static String randomElement(String[] items) {
        return items[random.nextInt(items.length)];
    }
}
