/*
 * Html.fromHtml strips the tags and decodes the entities; toString drops the styling and the
 * result is trimmed.
 */
package com.fenvorix.spk.utils;

import android.text.Html;

/**
 * 服务端文字（可能带 HTML 标签或实体）转成可显示的文字；null 显示为空。
 */
public class TextFormatUtil {

    public static CharSequence format(String text) {
        if (text == null) {
            return "";
        }
        return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY).toString().trim();
    }
}
