// Stand-in for FlycoDialog (not served): a dialog button click.
package com.flyco.dialog.listener;

public interface OnBtnClickL {
    void onBtnClick();
}
