// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout), not served here: only the members this app calls.
package com.scwang.smartrefresh.layout.api;

/** The layout a refresh listener hears from. */
public interface RefreshLayout {
}
