/*
 * Holds one exchange record as plain fields filled through setters and read through getters, with
 * no logic or checks. All times are kept as raw strings and never parsed here, so any format rule
 * belongs to whoever writes them. The int fields start at 0 and the String fields at null until a
 * setter runs, so a maintainer cannot tell a stored 0 from a field that was never set.
 */
package com.fenvorix.spk.model;

public class ExchangeInfo {

    private String id;
    private String couponCode;
    private String exchangeCode;
    private String exchangeTime;
    private int status;
    private String exchangeUserId;
    private String exchangeOrderId;
    private String expireTime;
    private double price;
    /**
     * Boxed Long, unlike the primitive int in ExchangeRecordInfo, so this value can be null when
     * it was never set.
     */
    private Long sequence;
    /**
     * Kept as an int rather than a boolean, so any value other than 0 or 1 is stored as given.
     */
    private int isOverlay;
    private int months;
    private int couponType;
    private String batchNo;
    private String exchangeBeforeTime;
    private String exchangeAfterTime;
    /**
     * Stored apart from isOverlay; nothing here keeps the two consistent.
     */
    private int overlayNumber;
    private int source;
    private String couponName;
    private int makeStatus;

    public String getBatchNo() {
        return batchNo;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public String getCouponName() {
        return couponName;
    }

    public int getCouponType() {
        return couponType;
    }

    public String getExchangeAfterTime() {
        return exchangeAfterTime;
    }

    public String getExchangeBeforeTime() {
        return exchangeBeforeTime;
    }

    public String getExchangeCode() {
        return exchangeCode;
    }

    public String getExchangeOrderId() {
        return exchangeOrderId;
    }

    public String getExchangeTime() {
        return exchangeTime;
    }

    public String getExchangeUserId() {
        return exchangeUserId;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public String getId() {
        return id;
    }

    public int getIsOverlay() {
        return isOverlay;
    }

    public int getMakeStatus() {
        return makeStatus;
    }

    public int getMonths() {
        return months;
    }

    public int getOverlayNumber() {
        return overlayNumber;
    }

    public double getPrice() {
        return price;
    }

    /**
     * May return null; unboxing the result into a long, as in long s = info.getSequence(), throws
     * NullPointerException when it was never set.
     */
    public Long getSequence() {
        return sequence;
    }

    public int getSource() {
        return source;
    }

    public int getStatus() {
        return status;
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public void setCouponName(String couponName) {
        this.couponName = couponName;
    }

    public void setCouponType(int couponType) {
        this.couponType = couponType;
    }

    public void setExchangeAfterTime(String exchangeAfterTime) {
        this.exchangeAfterTime = exchangeAfterTime;
    }

    public void setExchangeBeforeTime(String exchangeBeforeTime) {
        this.exchangeBeforeTime = exchangeBeforeTime;
    }

    public void setExchangeCode(String exchangeCode) {
        this.exchangeCode = exchangeCode;
    }

    public void setExchangeOrderId(String exchangeOrderId) {
        this.exchangeOrderId = exchangeOrderId;
    }

    public void setExchangeTime(String exchangeTime) {
        this.exchangeTime = exchangeTime;
    }

    public void setExchangeUserId(String exchangeUserId) {
        this.exchangeUserId = exchangeUserId;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsOverlay(int isOverlay) {
        this.isOverlay = isOverlay;
    }

    public void setMakeStatus(int makeStatus) {
        this.makeStatus = makeStatus;
    }

    public void setMonths(int months) {
        this.months = months;
    }

    public void setOverlayNumber(int overlayNumber) {
        this.overlayNumber = overlayNumber;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    /**
     * Accepts null, which getSequence then returns unchanged.
     */
    public void setSequence(Long sequence) {
        this.sequence = sequence;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
