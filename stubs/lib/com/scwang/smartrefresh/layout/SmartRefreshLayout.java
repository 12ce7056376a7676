// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout), not served here: only the members this app calls.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/** Pull to refresh through androidx SwipeRefreshLayout; wraps a single scrolling child. */
public class SmartRefreshLayout extends SwipeRefreshLayout implements RefreshLayout {

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** A pull down calls listener.onRefresh(this); the spinner turns until finishRefresh(). */
    public RefreshLayout setOnRefreshListener(com.scwang.smartrefresh.layout.listener.OnRefreshListener listener) {
        super.setOnRefreshListener(() -> listener.onRefresh(this));
        return this;
    }

    /** Ends the refresh that a pull down started. */
    public RefreshLayout finishRefresh() {
        setRefreshing(false);
        return this;
    }
}
