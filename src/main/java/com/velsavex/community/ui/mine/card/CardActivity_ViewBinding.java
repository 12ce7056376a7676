/*
 * Connects CardActivity's back button to its OnClick method and later removes that link. The
 * two-argument constructor looks up iv_back under the given root, which must be present, and
 * installs a debouncing listener that forwards to target.OnClick; the one-argument form uses the
 * activity's decor view. unbind releases the target and the listener.
 */
package com.velsavex.community.ui.mine.card;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velsavex.community.R;

public class CardActivity_ViewBinding implements Unbinder {
  private CardActivity target;

  private View ivBackView;

  @UiThread
  public CardActivity_ViewBinding(CardActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CardActivity_ViewBinding(final CardActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'OnClick'");
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CardActivity target = this.target;
    // A second call finds the target already cleared and throws, so unbind may run only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    ivBackView.setOnClickListener(null);
    ivBackView = null;
  }
}
