/*
 * Stand-in for the SmartRefreshLayout 1.1 library (com.scwang.smartrefresh.layout), which no
 * registry here serves: the view shown above the content while pulling down and refreshing.
 */
package com.scwang.smartrefresh.layout.api;

import android.support.annotation.NonNull;
import android.view.View;

import com.scwang.smartrefresh.layout.constant.RefreshState;

public interface RefreshHeader {

    @NonNull
    View getView();

    /** Called with PullDownToRefresh, ReleaseToRefresh, Refreshing, RefreshFinish or RefreshFailed. */
    void onStateChanged(@NonNull RefreshState state);
}
