/*
 * Holds the WeChat Pay order parameters the app passes on when it starts a payment: app id,
 * partner id, prepay id, nonce, timestamp, package and sign.
 */
package com.fenvorix.spk.model;

import com.google.gson.annotations.SerializedName;

/**
 * 微信支付下单参数
 */
public class WxPayModel {
    public String appid;
    public String partnerid;
    public String prepayid;
    public String noncestr;
    public String timestamp;
    /**
     * "package" is a Java keyword, so Gson maps the JSON key package onto packageValue, and
     * getPackage() returns it.
     */
    @SerializedName("package")
    public String packageValue;
    public String sign;

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getPackage() {
        return packageValue;
    }

    public String getSign() {
        return sign;
    }
}
