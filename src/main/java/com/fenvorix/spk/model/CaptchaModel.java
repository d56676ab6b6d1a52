/*
 * Pairs a captcha identifier with its image string; both stay null until their setters run.
 */
package com.fenvorix.spk.model;

public class CaptchaModel {
    private String captchaId;
    private String image;

    public String getCaptchaId() {
        return this.captchaId;
    }

    public String getImage() {
        return this.image;
    }

    public void setCaptchaId(String captchaId) {
        this.captchaId = captchaId;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
