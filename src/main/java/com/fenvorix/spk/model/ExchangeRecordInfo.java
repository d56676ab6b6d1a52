/*
 * Holds one exchange record as plain fields with getters and setters and no logic. It has the same
 * fields as ExchangeInfo plus updateDate, but sequence is a primitive int here rather than a Long.
 * Code that copies an ExchangeInfo into this type must turn a null Long into some int and narrow a
 * long value that may not fit. All time values, updateDate included, are kept as unparsed strings.
 */
package com.fenvorix.spk.model;

public class ExchangeRecordInfo {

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
     * Primitive int, so it reads 0 when never set and cannot hold null; a copy from ExchangeInfo
     * whose Long is null must choose a value before calling setSequence.
     */
    private int sequence;
    /**
     * Int flag; values other than 0 and 1 are stored as given.
     */
    private int isOverlay;
    private int months;
    private int couponType;
    private String batchNo;
    private String exchangeBeforeTime;
    private String exchangeAfterTime;
    private int overlayNumber;
    private int source;
    /**
     * Appears only in this type and not in ExchangeInfo, so a copy from ExchangeInfo leaves it
     * null.
     */
    private String updateDate;
    private int makeStatus;
    private String couponName;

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
     * Reads 0 both for a stored 0 and for a record whose sequence was never set.
     */
    public int getSequence() {
        return sequence;
    }

    public int getSource() {
        return source;
    }

    public int getStatus() {
        return status;
    }

    public String getUpdateDate() {
        return updateDate;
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
     * Takes an int, so a long from ExchangeInfo.getSequence must be cast, and values outside the
     * int range wrap.
     */
    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Stored as a raw string without parsing or a format check.
     */
    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }
}
