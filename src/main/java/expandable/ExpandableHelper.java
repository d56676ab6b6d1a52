package expandable;

import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.expandable.ExpandableWidget;

public final class ExpandableHelper {

  public final View view;

  public boolean expanded = false;
  public int componentIdHint = 0;

  /**
   * The argument must itself be a View, or the cast throws ClassCastException.
   */
  public ExpandableHelper(ExpandableWidget expandable) {
    view = (View) expandable;
  }

  public boolean isExpanded() {
    return expanded;
  }

  public int getComponentIdHint() {
    return componentIdHint;
  }

  public void setComponentIdHint(int componentIdHint) {
    this.componentIdHint = componentIdHint;
  }

  /** Restores the expanded state and component id hint from the given bundle. */
  public void restoreState(Bundle in) {
    // Missing keys fall back to collapsed and hint 0. The keys must match those written by
    // saveState.
    expanded = in.getBoolean("expanded", false);
    componentIdHint = in.getInt("expandedComponentIdHint", 0);
    if (expanded) {
      // Let the parent layout react to the restored expanded state.
      notifyParentLayout();
    }
  }

  /** Returns a new bundle holding the expanded state and component id hint. */
  public Bundle saveState() {
    Bundle state = new Bundle();
    state.putBoolean("expanded", expanded);
    state.putInt("expandedComponentIdHint", componentIdHint);
    return state;
  }

  /**
   * Only a CoordinatorLayout parent is notified. Any other parent is ignored.
   */
  public final void notifyParentLayout() {
    ViewParent parent = view.getParent();
    if (parent instanceof CoordinatorLayout) {
      ((CoordinatorLayout) parent).dispatchDependentViewsChanged(view);
    }
  }
}
