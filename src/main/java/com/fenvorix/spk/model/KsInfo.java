/*
 * Read-only id and name of one 课时 (lesson).
 */
package com.fenvorix.spk.model;

/**
 * 课时
 */
public class KsInfo {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
