/*
 * Static helpers that compare grade names after folding the 七/八/九年级 spellings onto 初一/初二/初三, and
 * that classify a grade text as 小学, 初中 or 高中 by keyword.
 */
package mirobex;

import android.text.TextUtils;

public final class GradeUtils {

    /**
     * 判断两个年级是否一致。
     * <p>
     * 规范化后完全相等或互相包含时，认为可以匹配。
     */
    public static boolean sameGrade(String grade, String itemGrade) {
        if (TextUtils.isEmpty(grade) || TextUtils.isEmpty(itemGrade)) {
            return false;
        }
        String left = normalizeGrade(grade);
        String right = normalizeGrade(itemGrade);
        // Containment in either direction also counts, so 高一 matches 高一年级.
        return left.equals(right) || left.contains(right) || right.contains(left);
    }

    /**
     * 将七/八/九年级统一映射为初一/初二/初三，其余返回去掉首尾空白的原值。
     * 例如：七年级/初一 -> 初一；八年级/初二 -> 初二；九年级/初三 -> 初三。
     */
    public static String normalizeGrade(String grade) {
        if (TextUtils.isEmpty(grade)) {
            return grade == null ? "" : grade;
        }
        String value = grade.trim();
        // Checks run in this order and the first hit decides; senior grades such as 高一 are only
        // trimmed.
        if (value.contains("七年级") || value.contains("初一")) {
            return "初一";
        }
        if (value.contains("八年级") || value.contains("初二")) {
            return "初二";
        }
        if (value.contains("九年级") || value.contains("初三")) {
            return "初三";
        }
        return value;
    }

    /**
     * Junior keywords are checked before senior ones; empty input and anything unrecognized are
     * classed as 小学.
     */
    public static String levelOf(String grade) {
        if (TextUtils.isEmpty(grade)) {
            return "小学";
        }
        String value = grade.trim();
        if (value.contains("七年级") || value.contains("八年级") || value.contains("九年级")
                || value.contains("初一") || value.contains("初二") || value.contains("初三")
                || value.contains("初中")) {
            return "初中";
        }
        if (value.contains("高一") || value.contains("高二") || value.contains("高三") || value.contains("高中")) {
            return "高中";
        }
        return "小学";
    }

}
