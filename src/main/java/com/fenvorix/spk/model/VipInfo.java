/*
 * Describes one 会员套餐 (membership plan): its current and old price, jingle, unit, and the Alipay
 * signing data (sign flag, period, period type and sign price). The fields are public and also
 * have plain getters.
 */
package com.fenvorix.spk.model;

/**
 * 会员套餐
 */
public class VipInfo {
    public String id;
    public String name;
    public double dPrice;
    public double dOldPrice;
    public String jingle;
    public int unit;
    /**
     * This flag is held as a String, not a boolean; the values it may take are not set out in this
     * class.
     */
    public String isAlipaySign;
    public int alipayPeriod;
    public String alipayPeriodType;
    public double signPrice;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getDPrice() {
        return dPrice;
    }

    public double getDOldPrice() {
        return dOldPrice;
    }

    public String getJingle() {
        return jingle;
    }

    public int getUnit() {
        return unit;
    }

    public String getIsAlipaySign() {
        return isAlipaySign;
    }

    public int getAlipayPeriod() {
        return alipayPeriod;
    }

    public String getAlipayPeriodType() {
        return alipayPeriodType;
    }

    public double getSignPrice() {
        return signPrice;
    }
}
