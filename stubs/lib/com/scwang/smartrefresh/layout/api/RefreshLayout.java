// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout), not served here: only the members this app calls.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {

    /** Ends the refresh that a pull down started. */
    RefreshLayout finishRefresh();
}
