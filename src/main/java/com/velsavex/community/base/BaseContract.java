/*
 * Pairs a view contract and a presenter contract that bind to each other through attachView and
 * detachView.
 */
package com.velsavex.community.base;

public interface BaseContract {
  interface BaseView<T extends BasePresenter> {
    void setPresenter(T presenter);

    void showNoNet();
  }

  interface BasePresenter<T extends BaseView> {
    /**
     * 绑定view
     */
    void attachView(T view);

    /**
     * 解除binding
     */
    void detachView();
  }
}
