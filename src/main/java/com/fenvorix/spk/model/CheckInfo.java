/*
 * Describes one app version entry: package URL, size, log, dates, sort order and two boolean
 * flags, each stored as given with a getter and setter and no parsing or comparison done here.
 */
package com.fenvorix.spk.model;

public class CheckInfo {
    private String apkFileUrl;
    private String appId;
    private String appType;
    private String id;
    /**
     * A primitive boolean, so it reads false until set, and its getter is isState rather than
     * getState.
     */
    private boolean state;
    /**
     * Stored as a String, not a number, so any size arithmetic needs the caller to parse it first.
     */
    private String targetSize;
    private String updateLog;
    /**
     * Both dates are unparsed Strings; String order matches time order only for fixed-width
     * formats.
     */
    private String updateDate;
    private String createDate;
    private boolean constraints;
    private int sort;
    /**
     * Held as a String with no comparison logic here; String order is not version order, since
     * "1.10" sorts before "1.9".
     */
    private String version;

    public String getApkFileUrl() {
        return this.apkFileUrl;
    }

    public String getAppId() {
        return this.appId;
    }

    public String getAppType() {
        return this.appType;
    }

    public String getCreateDate() {
        return this.createDate;
    }

    public String getId() {
        return this.id;
    }

    public int getSort() {
        return this.sort;
    }

    public String getTargetSize() {
        return this.targetSize;
    }

    public String getUpdateDate() {
        return this.updateDate;
    }

    public String getUpdateLog() {
        return this.updateLog;
    }

    public String getVersion() {
        return this.version;
    }

    public boolean isConstraints() {
        return this.constraints;
    }

    public boolean isState() {
        return this.state;
    }

    public void setApkFileUrl(String apkFileUrl) {
        this.apkFileUrl = apkFileUrl;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public void setConstraints(boolean constraints) {
        this.constraints = constraints;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public void setTargetSize(String targetSize) {
        this.targetSize = targetSize;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public void setUpdateLog(String updateLog) {
        this.updateLog = updateLog;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
