/*
 * Stand-in for the SmartRefreshLayout 1.1 library (com.scwang.smartrefresh.layout), which no
 * registry here serves: the view shown below the content while pulling up and loading more.
 */
package com.scwang.smartrefresh.layout.api;

import android.support.annotation.NonNull;
import android.view.View;

import com.scwang.smartrefresh.layout.constant.RefreshState;

public interface RefreshFooter {

    @NonNull
    View getView();

    /** Called with PullUpToLoad, ReleaseToLoad, Loading, LoadFinish or NoMoreData. */
    void onStateChanged(@NonNull RefreshState state);
}
