/*
 * Connects AgreementDialog's views to its code. It finds btnKnow, xieyi, yinsi and btnCancel in a
 * source view and stores btnKnow in the dialog's field. Each view's clicks go to onViewClicked
 * through a DebouncingOnClickListener. The views are kept in fields so that unbind can remove
 * their listeners, and unbind may run only once.
 */
package com.fenvorix.spk.widget;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenvorix.spk.R;

public class AgreementDialog_ViewBinding implements Unbinder {
  private AgreementDialog target;

  private View view2131165564;

  private View view2131165565;

  private View view2131165242;

  private View view2131165241;

  @UiThread
  public AgreementDialog_ViewBinding(AgreementDialog target) {
    // The lookup searches the dialog window's decor view, so the four ids are found only after
    // setContentView has inflated the layout; that is why onCreate binds after it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AgreementDialog_ViewBinding(final AgreementDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent, and the description string names the field
    // and method in that error.
    view = Utils.findRequiredView(source, R.id.btnKnow, "field 'btnKnow' and method 'onViewClicked'");
    // castView checks that the view is a TextView before it is assigned to the dialog's field.
    target.btnKnow = Utils.castView(view, R.id.btnKnow, "field 'btnKnow'", TextView.class);
    view2131165242 = view;
    // The debouncing listener drops clicks that arrive while a previous one is still pending, so a
    // quick double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.xieyi, "method 'onViewClicked'");
    view2131165564 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.yinsi, "method 'onViewClicked'");
    view2131165565 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCancel, "method 'onViewClicked'");
    view2131165241 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    // The local copy lets unbind check and clear in one step; a second call sees null and throws.
    AgreementDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnKnow = null;

    // Removing each listener stops the views from holding listeners that reference the dialog.
    view2131165242.setOnClickListener(null);
    view2131165242 = null;
    view2131165564.setOnClickListener(null);
    view2131165564 = null;
    view2131165565.setOnClickListener(null);
    view2131165565 = null;
    view2131165241.setOnClickListener(null);
    view2131165241 = null;
  }
}
