/*
 * Connects a PopupPreviewBlacklist to its layout views. The constructor looks up iv_close and
 * rv_room, assigns them to the popup's fields, and hooks the close icon to the popup's OnClick
 * through a debouncing listener. unbind clears those fields and the click listener.
 */
package com.velsavex.community.custom;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velsavex.community.R;

public class PopupPreviewBlacklist_ViewBinding implements Unbinder {
  private PopupPreviewBlacklist target;

  private View ivCloseView;

  public PopupPreviewBlacklist_ViewBinding(PopupPreviewBlacklist target) {
    // With one argument, the popup itself is the view root searched for the ids.
    this(target, target);
  }

  public PopupPreviewBlacklist_ViewBinding(PopupPreviewBlacklist target, View source) {
    this.target = target;

    View view;
    // Throws if iv_close is absent, with a message naming the field and the method.
    view = Utils.findRequiredView(source, R.id.iv_close, "field 'ivClose' and method 'OnClick'");
    target.ivClose = Utils.castView(view, R.id.iv_close, "field 'ivClose'", ImageView.class);
    ivCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    target.rvRoom = Utils.findRequiredViewAsType(source, R.id.rv_room, "field 'rvRoom'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    PopupPreviewBlacklist target = this.target;
    // A second unbind throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivClose = null;
    target.rvRoom = null;

    // The view is kept in its own field so its listener can still be removed after target.ivClose
    // has been set to null.
    ivCloseView.setOnClickListener(null);
    ivCloseView = null;
  }
}
