/*
 * Read-only id and name of one 知识点 (knowledge point).
 */
package com.fenvorix.spk.model.xkw;

/**
 * 知识点
 */
public class XkwZsdInfo {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
