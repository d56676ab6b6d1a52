/*
 * Adds an empty onViewReady hook; subclasses must still implement both SheetSlideListener
 * callbacks.
 */
package app.sidesheet;

import android.view.View;

public abstract class SheetSlideAdapter implements SheetSlideListener {

    public void onViewReady(View sheet) {}
}
