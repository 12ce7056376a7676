package com.velsavex.community;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View viewLyTabBottomHome;

  private View viewLyTabBottomMessage;

  private View viewLyTabBottomMine;

  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    target.flContainer = Utils.findRequiredViewAsType(source, R.id.fl_container, "field 'flContainer'", FrameLayout.class);
    target.ivTabBottomHome = Utils.findRequiredViewAsType(source, R.id.iv_tab_bottom_home, "field 'ivTabBottomHome'", ImageView.class);
    target.tvTabBottomHome = Utils.findRequiredViewAsType(source, R.id.tv_tab_bottom_home, "field 'tvTabBottomHome'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ly_tab_bottom_home, "field 'lyTabBottomHome' and method 'onViewClicked'");
    target.lyTabBottomHome = Utils.castView(view, R.id.ly_tab_bottom_home, "field 'lyTabBottomHome'", LinearLayout.class);
    viewLyTabBottomHome = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.ivTabBottomMessage = Utils.findRequiredViewAsType(source, R.id.iv_tab_bottom_message, "field 'ivTabBottomMessage'", ImageView.class);
    target.tvTabBottomMessage = Utils.findRequiredViewAsType(source, R.id.tv_tab_bottom_message, "field 'tvTabBottomMessage'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ly_tab_bottom_message, "field 'lyTabBottomMessage' and method 'onViewClicked'");
    target.lyTabBottomMessage = Utils.castView(view, R.id.ly_tab_bottom_message, "field 'lyTabBottomMessage'", LinearLayout.class);
    viewLyTabBottomMessage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.ivTabBottomMine = Utils.findRequiredViewAsType(source, R.id.iv_tab_bottom_mine, "field 'ivTabBottomMine'", ImageView.class);
    target.tvTabBottomMine = Utils.findRequiredViewAsType(source, R.id.tv_tab_bottom_mine, "field 'tvTabBottomMine'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ly_tab_bottom_mine, "field 'lyTabBottomMine' and method 'onViewClicked'");
    target.lyTabBottomMine = Utils.castView(view, R.id.ly_tab_bottom_mine, "field 'lyTabBottomMine'", LinearLayout.class);
    viewLyTabBottomMine = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.lyTabMenu = Utils.findRequiredViewAsType(source, R.id.ly_tab_menu, "field 'lyTabMenu'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.flContainer = null;
    target.ivTabBottomHome = null;
    target.tvTabBottomHome = null;
    target.lyTabBottomHome = null;
    target.ivTabBottomMessage = null;
    target.tvTabBottomMessage = null;
    target.lyTabBottomMessage = null;
    target.ivTabBottomMine = null;
    target.tvTabBottomMine = null;
    target.lyTabBottomMine = null;
    target.lyTabMenu = null;

    viewLyTabBottomHome.setOnClickListener(null);
    viewLyTabBottomHome = null;
    viewLyTabBottomMessage.setOnClickListener(null);
    viewLyTabBottomMessage = null;
    viewLyTabBottomMine.setOnClickListener(null);
    viewLyTabBottomMine = null;
  }
}
