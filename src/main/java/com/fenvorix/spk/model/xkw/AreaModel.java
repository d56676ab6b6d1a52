/*
 * Mutable bean for one node of a nested area tree. Each instance holds its own codes, ids, names
 * and coordinate strings, plus a list of child nodes of the same type, so a whole hierarchy can be
 * held from one root object. It has no logic beyond plain getters and setters.
 */
package com.fenvorix.spk.model.xkw;

import java.util.List;

public class AreaModel {

    private String areaCode;
    /**
     * The children list is stored by reference as given and is null until set, so code walking the
     * tree must check it before iterating.
     */
    private List<AreaModel> children;
    /**
     * cityId and parentId are ints that read 0 when never set, while id is a String that reads
     * null, so matching a parentId against an id needs a conversion.
     */
    private int cityId;
    private String id;
    /**
     * lat and lng are kept as strings, not numbers, so any arithmetic on them needs parsing first.
     */
    private String lat;
    private int level;
    private String lng;
    private String mergerName;
    private String name;
    private int parentId;

    public String getAreaCode() {
        return areaCode;
    }

    public List<AreaModel> getChildren() {
        return children;
    }

    public int getCityId() {
        return cityId;
    }

    public String getId() {
        return id;
    }

    public String getLat() {
        return lat;
    }

    public int getLevel() {
        return level;
    }

    public String getLng() {
        return lng;
    }

    public String getMergerName() {
        return mergerName;
    }

    public String getName() {
        return name;
    }

    public int getParentId() {
        return parentId;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public void setChildren(List<AreaModel> children) {
        this.children = children;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public void setMergerName(String mergerName) {
        this.mergerName = mergerName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

}
