/*
 * Pairs a KbInfo value with a BasePage of KsInfo items, both set and read through plain accessors
 * with no checks.
 */
package com.fenvorix.spk.model;

public class KcKsInfo {

    private KbInfo course;
    /**
     * Null until setClassHourList runs.
     */
    private BasePage<KsInfo> classHourList;

    public BasePage<KsInfo> getClassHourList() {
        return classHourList;
    }

    public KbInfo getCourse() {
        return course;
    }

    public void setClassHourList(BasePage<KsInfo> classHourList) {
        this.classHourList = classHourList;
    }

    public void setCourse(KbInfo course) {
        this.course = course;
    }
}
