/*
 * Read-only id and name of one 学校标签 (school tag).
 */
package com.fenvorix.spk.model.xkw;

/**
 * 学校标签
 */
public class XkwTagsInfo {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
