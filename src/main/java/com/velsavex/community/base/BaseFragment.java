/*
 * Base for the tab fragments. onCreateView inflates the subclass's layout and binds its
 * ButterKnife views, and onDestroyView releases that binding. The visibility and lifecycle
 * callbacks are each forwarded to a SimpleImmersionProxy, which calls back into initImmersionBar
 * and immersionBarEnabled on this owner. A subclass must supply getLayoutId and may override
 * initImmersionBar.
 */
package com.velsavex.community.base;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.gyf.immersionbar.ImmersionBar;
import com.gyf.immersionbar.components.SimpleImmersionOwner;
import com.gyf.immersionbar.components.SimpleImmersionProxy;
import com.velsavex.community.R;

/**
 * Base tab: the subclass supplies the layout, ButterKnife binds it, and ImmersionBar's proxy sets
 * the status bar when the fragment is shown.
 */
public abstract class BaseFragment extends Fragment implements SimpleImmersionOwner {

    /**
     * Built together with the fragment and tied to it as the owner for its whole life.
     */
    private SimpleImmersionProxy mSimpleImmersionProxy = new SimpleImmersionProxy(this);
    /**
     * Set in onCreateView and released in onDestroyView; bound view fields are valid only between
     * those two calls.
     */
    private Unbinder unbinder;

    /**
     * 设置layoutId
     * @return layoutId
     */
    protected abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(getLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields. This throws if onCreateView never ran, since unbinder
        // would still be null.
        unbinder.unbind();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This and the other forwarding overrides call super first and then the proxy, which uses
        // these signals to decide when to apply the status bar.
        mSimpleImmersionProxy.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mSimpleImmersionProxy.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mSimpleImmersionProxy.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        mSimpleImmersionProxy.onHiddenChanged(hidden);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mSimpleImmersionProxy.onConfigurationChanged(newConfig);
    }

    /** Status bar as in BaseActivity; HomeFragment and MineFragment set their own. */
    @Override
    public void initImmersionBar() {
        // Dark status bar icons on a white bar. The 0.2f is the bar alpha ImmersionBar uses on
        // devices that cannot show dark icons. fitsSystemWindows keeps the content below the bar.
        ImmersionBar.with(this)
                .statusBarDarkFont(true, 0.2f)
                .statusBarColor(R.color.white)
                .fitsSystemWindows(true)
                .init();
    }

    @Override
    public boolean immersionBarEnabled() {
        // Always true, so the proxy applies the bar for every subclass that does not override
        // this.
        return true;
    }
}
