/*
 * Describes one region with an id, a name, a numeric level, a sort number and a parent of the same
 * type, so regions chain upward through parent.
 */
package com.fenvorix.spk.model;

public class ExamProvinceRegionModel {

    private String id;
    private long level;
    private String name;
    private ExamProvinceRegionModel parent;
    private long sortNo;

    public Long getLevel() {
        return Long.valueOf(this.level);
    }

    public String getName() {
        return this.name;
    }

    public ExamProvinceRegionModel getParent() {
        return this.parent;
    }

    public long getSortNo() {
        return this.sortNo;
    }

    public String getid() {
        return this.id;
    }

    /**
     * Unboxes the argument, so setLevel(null) throws NullPointerException; getLevel boxes the
     * value back with Long.valueOf and so never returns null.
     */
    public void setLevel(Long level) {
        this.level = level.longValue();
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParent(ExamProvinceRegionModel parent) {
        this.parent = parent;
    }

    public void setSortNo(long sortNo) {
        this.sortNo = sortNo;
    }

    public void setid(String id) {
        this.id = id;
    }
}
