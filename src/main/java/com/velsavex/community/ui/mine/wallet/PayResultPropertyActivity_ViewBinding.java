/*
 * Connects PayResultPropertyActivity's back and confirm views to its OnClick method on
 * construction, and removes both listeners on unbind.
 */
package com.velsavex.community.ui.mine.wallet;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velsavex.community.R;

public class PayResultPropertyActivity_ViewBinding implements Unbinder {
  private PayResultPropertyActivity target;

  private View ivBackView;
  private View tvComfirmView;

  /**
   * Binds against the window's decor view, so both ids must be present in the activity's inflated
   * layout.
   */
  public PayResultPropertyActivity_ViewBinding(PayResultPropertyActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PayResultPropertyActivity_ViewBinding(final PayResultPropertyActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView raises an error naming OnClick when the id cannot be found.
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'OnClick'");
    ivBackView = view;
    // Debouncing drops a quick repeat tap until the first click has been handled, so finish runs
    // once per tap burst.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_comfirm, "method 'OnClick'");
    tvComfirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Calling unbind twice throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    ivBackView.setOnClickListener(null);
    ivBackView = null;
    tvComfirmView.setOnClickListener(null);
    tvComfirmView = null;
  }
}
