/*
 * Holds four contact strings, eduTel, email, qq1 and qq2, each with a plain getter and a setter.
 */
package com.fenvorix.spk.model;

public class QqInfo {
    private String eduTel;
    private String email;
    private String qq1;
    private String qq2;

    public String getEduTel() {
        return eduTel;
    }

    public String getEmail() {
        return email;
    }

    public String getQq1() {
        return qq1;
    }

    public String getQq2() {
        return qq2;
    }

    /**
     * The setters do no format check, so values are stored exactly as received, null included.
     */
    public void setEduTel(String eduTel) {
        this.eduTel = eduTel;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setQq1(String qq1) {
        this.qq1 = qq1;
    }

    public void setQq2(String qq2) {
        this.qq2 = qq2;
    }
}
