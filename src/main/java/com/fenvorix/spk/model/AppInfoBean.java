/*
 * Carries an app entry's name, usable flag, sign flag and QqInfo link, filled either by the
 * two-argument constructor or field by field through the setters.
 */
package com.fenvorix.spk.model;

public class AppInfoBean {
    private String isAlipaySign;
    private QqInfo link;
    private String name;
    /**
     * An int, not a boolean: the no-argument constructor leaves it at 0, and the setter accepts
     * any number.
     */
    private int useable;

    public AppInfoBean() {
    }

    public String getIsAlipaySign() {
        return this.isAlipaySign;
    }

    public QqInfo getLink() {
        return this.link;
    }

    public String getName() {
        return this.name;
    }

    public int getUseable() {
        return this.useable;
    }

    public void setIsAlipaySign(String isAlipaySign) {
        this.isAlipaySign = isAlipaySign;
    }

    public void setLink(QqInfo link) {
        this.link = link;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUseable(int useable) {
        this.useable = useable;
    }

    public AppInfoBean(String name, int useable) {
        this.name = name;
        this.useable = useable;
    }
}
