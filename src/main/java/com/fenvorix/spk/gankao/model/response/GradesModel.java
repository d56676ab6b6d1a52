/*
 * One node in the grades and course-type lists held by CriteriaModel. It stores an id, name, pId,
 * alias and several server flags as strings, a local isSelect flag, and a nested subjects list of
 * the same type, so a node can carry child entries.
 */
package com.fenvorix.spk.gankao.model.response;

import java.util.List;

public class GradesModel {

    private String id;
    private String name;
    private String pId;
    private String alias;
    private String is_synchro;
    private String noCourse;
    private String sroom_canupload;
    private String work_subject_id;

    public String getWork_subject_id() {
        return work_subject_id;
    }

    public void setWork_subject_id(String work_subject_id) {
        this.work_subject_id = work_subject_id;
    }

    public String getNoCourse() {
        return noCourse;
    }

    public void setNoCourse(String noCourse) {
        this.noCourse = noCourse;
    }

    /**
     * Local selection flag that starts false and changes only through setSelect.
     */
    private boolean isSelect;

    /**
     * Nested entries of the same type, null until setSubjects is called. Each nested entry can
     * hold its own subjects list.
     */
    private List<GradesModel> subjects;


    /**
     * Leaves every string field and subjects null, and isSelect false.
     */
    public GradesModel() {

    }

    /**
     * Sets only id and name; alias, pId, the flags and subjects stay null.
     */
    public GradesModel(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getAlias() {
        return alias;
    }

    public String getId() {
        return id;
    }

    public String getIs_synchro() {
        return is_synchro;
    }

    public String getName() {
        return name;
    }

    public String getSroom_canupload() {
        return sroom_canupload;
    }

    public String getpId() {
        return pId;
    }

    public List<GradesModel> getSubjects() {
        return subjects;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIs_synchro(String is_synchro) {
        this.is_synchro = is_synchro;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public void setSroom_canupload(String sroom_canupload) {
        this.sroom_canupload = sroom_canupload;
    }

    public void setSubjects(List<GradesModel> subjects) {
        this.subjects = subjects;
    }

    public void setpId(String pId) {
        this.pId = pId;
    }
}
