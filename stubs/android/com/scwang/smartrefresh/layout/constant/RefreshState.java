/*
 * Stand-in for the SmartRefreshLayout 1.1 library (com.scwang.smartrefresh.layout), which no
 * registry here serves: the states SmartRefreshLayout passes to its header and footer.
 */
package com.scwang.smartrefresh.layout.constant;

public enum RefreshState {
    None,
    PullDownToRefresh,
    ReleaseToRefresh,
    Refreshing,
    RefreshFinish,
    RefreshFailed,
    PullUpToLoad,
    ReleaseToLoad,
    Loading,
    LoadFinish,
    NoMoreData
}
