package com.fenvorix.spk.gankao.model.response;

/**
 * A textbook version (guide); courses whose parent_cateId equals its id belong to it.
 */
public class VerGuideModel {

    private String id;
    private String name;
    private boolean isSelect;

    public VerGuideModel(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }
}
