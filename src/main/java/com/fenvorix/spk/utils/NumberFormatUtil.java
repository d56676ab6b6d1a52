/*
 * Formats positive numbers with two decimals; zero and negative values give an empty string.
 */
package com.fenvorix.spk.utils;

import java.util.Locale;

/**
 * 数值格式化工具。
 */
public class NumberFormatUtil {

    /**
     * 格式化为两位小数，小于等于 0 时返回空字符串。
     */
    public static String formatTwoDecimals(double value) {
        if (value <= 0) return "";
        return String.format(Locale.CHINA, "%.2f", value);
    }
}
