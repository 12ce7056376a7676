/*
 * Wires click handling only. The back view and the verify row are found by id under the source
 * root and given debouncing listeners that call IdCardActivity.OnClick, and unbind removes both
 * listeners. No activity fields are set here; the activity finds its own views with findViewById.
 */
package com.velsavex.community.ui.mine.personal;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velsavex.community.R;

public class IdCardActivity_ViewBinding implements Unbinder {
  private IdCardActivity target;

  private View viewBack;

  private View viewVerify;

  public IdCardActivity_ViewBinding(IdCardActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public IdCardActivity_ViewBinding(IdCardActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the layout, so both ids must exist.
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'OnClick'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_verify, "method 'OnClick'");
    viewVerify = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    IdCardActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;


    viewBack.setOnClickListener(null);
    viewBack = null;
    viewVerify.setOnClickListener(null);
    viewVerify = null;
  }
}
