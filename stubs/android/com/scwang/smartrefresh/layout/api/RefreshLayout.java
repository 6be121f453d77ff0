/*
 * Stand-in for the SmartRefreshLayout 1.1 library (com.scwang.smartrefresh.layout), which no
 * registry here serves: what listeners and callers may ask of the refresh layout.
 */
package com.scwang.smartrefresh.layout.api;

import android.support.annotation.NonNull;

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {

    RefreshLayout setRefreshHeader(@NonNull RefreshHeader header);

    RefreshLayout setRefreshFooter(@NonNull RefreshFooter footer);

    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener);

    /** Ends a running refresh as a success (also ends a running load-more). */
    RefreshLayout finishRefresh();

    /** Ends a running refresh, showing success or failure (also ends a running load-more). */
    RefreshLayout finishRefresh(boolean success);

    /** Ends a running load-more; no load-more is started again until the next refresh. */
    RefreshLayout finishLoadMore();

    RefreshLayout finishLoadMoreWithNoMoreData();
}
