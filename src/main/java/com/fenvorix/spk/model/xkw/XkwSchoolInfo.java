/*
 * Bean with an area id, a numeric id, a name, a stage_sum count and a list of XkwTagsInfo. Its
 * fields are public as well as having accessors, so other code can change them directly without
 * going through the setters.
 */
package com.fenvorix.spk.model.xkw;

import java.util.List;

public class XkwSchoolInfo {

    /**
     * area_id is a String while id is an int.
     */
    public String area_id;
    public int id;
    public String name;
    public int stage_sum;
    public List<XkwTagsInfo> tags;

    public String getArea_id() {
        return area_id;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getStage_sum() {
        return stage_sum;
    }

    public List<XkwTagsInfo> getTags() {
        return tags;
    }

    public void setArea_id(String area_id) {
        this.area_id = area_id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStage_sum(int stage_sum) {
        this.stage_sum = stage_sum;
    }

    public void setTags(List<XkwTagsInfo> tags) {
        this.tags = tags;
    }

}
