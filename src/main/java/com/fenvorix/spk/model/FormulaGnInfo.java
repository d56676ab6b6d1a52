/*
 * Groups a name with a list of FormulaGnBean items, keeping its own list that the caller can
 * change through the getter or replace through setmFn.
 */
package com.fenvorix.spk.model;

import java.util.ArrayList;
import java.util.List;

public class FormulaGnInfo {

    private String name;
    private List<FormulaGnBean> mFn = new ArrayList<>();

    public FormulaGnInfo(String name, List<FormulaGnBean> mFn) {
        this.name = name;
        // Copies the items into this object's own ArrayList, so later changes to the caller's list
        // do not show here; passing a null list throws NullPointerException.
        this.mFn.addAll(mFn);
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the internal list itself, so changes made by callers change this object.
     */
    public List<FormulaGnBean> getmFn() {
        return mFn;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Stores the given list by reference, with no copy, unlike the constructor, so caller and this
     * object then share it.
     */
    public void setmFn(List<FormulaGnBean> mFn) {
        this.mFn = mFn;
    }
}
