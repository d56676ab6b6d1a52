/*
 * Declares callbacks for a sheet's state changes and slide offset, each given the sheet view.
 */
package app.sidesheet;

import android.view.View;

public interface SheetSlideListener {
    void onStateChanged(View sheet, int newState);

    void onSlide(View sheet, float slideOffset);
}
