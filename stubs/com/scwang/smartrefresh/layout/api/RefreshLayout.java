// Stand-in for SmartRefreshLayout 1.0.x's RefreshLayout: what the listeners get to end their pull.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {

    /** Ends a running pull-down refresh. */
    RefreshLayout finishRefresh();

    /** Ends a running pull-up load. */
    RefreshLayout finishLoadmore();
}
