/*
 * Read-only id and name of one 朝代 entry, exposed through getters only.
 */
package com.fenvorix.spk.model;

/**
 * 朝代
 */
public class CaodaiBean {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
