// Stand-in for FlycoDialog (not served): one entry of a list dialog (text and an optional icon resource, 0 for none).
package com.flyco.dialog.entity;

public class DialogMenuItem {

    public String operName;
    public int resId;

    public DialogMenuItem(String operName, int resId) {
        this.operName = operName;
        this.resId = resId;
    }
}
