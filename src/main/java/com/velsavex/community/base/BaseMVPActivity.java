/*
 * Activity base for screens with a presenter. It sets up the layout, status bar and ButterKnife
 * views, then hands mPresenter to setPresenter and attaches this view to it. onDestroy unbinds the
 * views and detaches the presenter.
 */
package com.velsavex.community.base;

import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.gyf.immersionbar.ImmersionBar;
import com.velsavex.community.R;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public abstract class BaseMVPActivity<T extends BaseContract.BasePresenter> extends AppCompatActivity
    implements BaseContract.BaseView {

  private Unbinder unbinder;
  protected T mPresenter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    setContentView(getLayoutId());
    ImmersionBar.with(this)
        .statusBarDarkFont(true, 0.2f)
        .statusBarColor(R.color.white)
        .fitsSystemWindows(true)
        .init();

    unbinder = ButterKnife.bind(this);
    // setPresenter receives mPresenter as it stands. Attaching happens only if mPresenter is
    // non-null by the next line, so a subclass must assign it beforehand or inside setPresenter.
    setPresenter(mPresenter);
    attachView();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    unbinder.unbind();
    detachView();
  }

  /**
   * 设置layoutId
   * @return layoutId
   */
  protected abstract int getLayoutId();

  @Override
  public void showNoNet() {

  }

  /**
   * 绑定view和presenter
   */
  private void attachView() {
    if (mPresenter != null) {
      mPresenter.attachView(this);
    }
  }

  private void detachView() {
    if (mPresenter != null) {
      mPresenter.detachView();
    }
  }

  @Override
  protected void attachBaseContext(Context newBase) {
    super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
  }
}
