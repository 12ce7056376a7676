/*
 * Connects EditPhoneActivity to its layout. The constructor finds each view by id under the source
 * root and stores the send-code, code, confirm and phone-label views in the activity's fields. It
 * also gives the back, send-code and confirm views click listeners that all call OnClick. unbind
 * reverses this and may run only once, because a second call finds target cleared and throws.
 */
package com.velsavex.community.ui.mine.personal;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velsavex.community.R;

public class EditPhoneActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null means the bindings are already gone.
   */
  private EditPhoneActivity target;

  private View viewSendcode;

  private View viewComfirm;

  private View viewBack;

  /**
   * Uses the window's decor view as the root, so the activity's layout must already be set.
   */
  public EditPhoneActivity_ViewBinding(EditPhoneActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public EditPhoneActivity_ViewBinding(EditPhoneActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_sendcode, "field 'tvSendcode' and method 'OnClick'");
    target.tvSendcode = Utils.castView(view, R.id.tv_sendcode, "field 'tvSendcode'", TextView.class);
    viewSendcode = view;
    // DebouncingOnClickListener ignores a click that arrives right after another, so a double tap
    // does not run OnClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
    target.etCode = Utils.findRequiredViewAsType(source, R.id.et_code, "field 'etCode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_comfirm, "field 'tvComfirm' and method 'OnClick'");
    target.tvComfirm = Utils.castView(view, R.id.tv_comfirm, "field 'tvComfirm'", TextView.class);
    viewComfirm = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
    target.tvEditphone = Utils.findRequiredViewAsType(source, R.id.tv_editphone, "field 'tvEditphone'", TextView.class);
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
    EditPhoneActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvSendcode = null;
    target.etCode = null;
    target.tvComfirm = null;
    target.tvEditphone = null;

    // Listeners are detached from the kept views so they no longer call into the released
    // activity.
    viewSendcode.setOnClickListener(null);
    viewSendcode = null;
    viewComfirm.setOnClickListener(null);
    viewComfirm = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
