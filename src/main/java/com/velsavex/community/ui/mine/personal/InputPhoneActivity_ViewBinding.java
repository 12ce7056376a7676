/*
 * Binds the phone input field and the confirm view into InputPhoneActivity's et_phone and
 * tvComfirm fields. It also makes the confirm and back views call the activity's OnClick through
 * debouncing listeners. unbind clears both fields and both listeners, and throws if the bindings
 * were already cleared.
 */
package com.velsavex.community.ui.mine.personal;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velsavex.community.R;

public class InputPhoneActivity_ViewBinding implements Unbinder {
  private InputPhoneActivity target;

  private View viewBack;

  private View viewComfirm;

  public InputPhoneActivity_ViewBinding(InputPhoneActivity target) {
    // With the window's decor view as the root, the activity's layout must be set before this
    // runs.
    this(target, target.getWindow().getDecorView());
  }

  public InputPhoneActivity_ViewBinding(InputPhoneActivity target, View source) {
    this.target = target;

    View view;
    target.et_phone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'et_phone'", EditText.class);
    // The confirm view is both stored in a field and given a click listener, so it is found once
    // and then cast for the field.
    view = Utils.findRequiredView(source, R.id.tv_comfirm, "field 'tvComfirm' and method 'OnClick'");
    target.tvComfirm = Utils.castView(view, R.id.tv_comfirm, "field 'tvComfirm'", TextView.class);
    viewComfirm = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'OnClick'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    InputPhoneActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.et_phone = null;
    target.tvComfirm = null;

    viewComfirm.setOnClickListener(null);
    viewComfirm = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
