/*
 * Read-only record of one 课本 (course): its id, name, image and lesson count, exposed through
 * getters only, with no setters.
 */
package com.fenvorix.spk.model;

/**
 * 课本（课程）
 */
public class KbInfo {

    private String id;
    private String name;
    private String img;
    /** Number of lessons, shown with "课时". */
    private String num;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public String getNum() {
        return num;
    }
}
