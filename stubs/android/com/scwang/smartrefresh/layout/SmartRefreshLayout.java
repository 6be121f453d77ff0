/*
 * Stand-in for the SmartRefreshLayout 1.1 library (com.scwang.smartrefresh.layout), which no
 * registry here serves: a layout around one content view (a RecyclerView, ListView, ...).
 * Dragging the content down while it is at its top, past the header's height, starts a refresh;
 * scrolling the content to its end, or dragging it up there past the footer's height, starts a
 * load-more. Each stays running until finished.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ScrollView;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    /** The content moves by this share of the finger's travel. */
    private static final float DRAG_RATE = 0.5f;

    private final int touchSlop;
    private final int minTriggerDistance;
    private RefreshHeader header;
    private RefreshFooter footer;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;

    /** None, PullDownToRefresh, ReleaseToRefresh, Refreshing, PullUpToLoad, ReleaseToLoad or Loading. */
    private RefreshState state = RefreshState.None;
    private boolean noMoreData;
    private float downX;
    private float downY;
    /** 1 while dragging down, -1 while dragging up, 0 otherwise. */
    private int dragDirection;
    private View hookedTarget;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        minTriggerDistance = (int) (60 * getResources().getDisplayMetrics().density);
        setRefreshHeader(new ClassicsHeader(context));
        setRefreshFooter(new ClassicsFooter(context));
    }

    // ---- RefreshLayout ----

    @Override
    public RefreshLayout setRefreshHeader(@NonNull RefreshHeader newHeader) {
        if (header != null) {
            removeView(header.getView());
        }
        header = newHeader;
        addView(newHeader.getView(), new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        newHeader.onStateChanged(RefreshState.None);
        return this;
    }

    @Override
    public RefreshLayout setRefreshFooter(@NonNull RefreshFooter newFooter) {
        if (footer != null) {
            removeView(footer.getView());
        }
        footer = newFooter;
        addView(newFooter.getView(), new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        newFooter.onStateChanged(noMoreData ? RefreshState.NoMoreData : RefreshState.None);
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        return finishRefresh(true);
    }

    @Override
    public RefreshLayout finishRefresh(boolean success) {
        if (state == RefreshState.Refreshing) {
            header.onStateChanged(success ? RefreshState.RefreshFinish : RefreshState.RefreshFailed);
            backToIdle();
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        if (state == RefreshState.Loading) {
            footer.onStateChanged(RefreshState.LoadFinish);
            backToIdle();
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        noMoreData = true;
        if (state == RefreshState.Loading) {
            backToIdle();
        }
        footer.onStateChanged(RefreshState.NoMoreData);
        return this;
    }

    public boolean isRefreshing() {
        return state == RefreshState.Refreshing;
    }

    public boolean isLoading() {
        return state == RefreshState.Loading;
    }

    // ---- refresh and load-more ----

    private void startRefresh() {
        noMoreData = false;
        state = RefreshState.Refreshing;
        setOffset(headerHeight());
        header.onStateChanged(RefreshState.Refreshing);
        footer.onStateChanged(RefreshState.None);
        refreshListener.onRefresh(this);
    }

    private void startLoadMore() {
        state = RefreshState.Loading;
        setOffset(-footerHeight());
        footer.onStateChanged(RefreshState.Loading);
        loadMoreListener.onLoadMore(this);
    }

    /** Starts a load-more when the content has been scrolled to its end and nothing runs. */
    private void onContentReachedEnd() {
        if (state == RefreshState.None && loadMoreListener != null && !noMoreData) {
            startLoadMore();
        }
    }

    private void backToIdle() {
        state = RefreshState.None;
        setOffset(0);
    }

    private int headerHeight() {
        int height = header.getView().getMeasuredHeight();
        return height > 0 ? height : minTriggerDistance;
    }

    private int footerHeight() {
        int height = footer.getView().getMeasuredHeight();
        return height > 0 ? height : minTriggerDistance;
    }

    private void setOffset(float offset) {
        View content = content();
        if (content != null) {
            content.setTranslationY(offset);
        }
        header.getView().setTranslationY(Math.max(offset, 0));
        footer.getView().setTranslationY(Math.min(offset, 0));
    }

    // ---- touch ----

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragDirection == 0) {
                    startDragIfNeeded(ev.getX() - downX, ev.getY() - downY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragDirection = 0;
                break;
            default:
                break;
        }
        return dragDirection != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragDirection = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragDirection != 0 || startDragIfNeeded(ev.getX() - downX, ev.getY() - downY)) {
                    drag(ev.getY() - downY);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragDirection != 0) {
                    drag(ev.getY() - downY);
                    release();
                }
                dragDirection = 0;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragDirection != 0) {
                    backToIdle();
                }
                dragDirection = 0;
                return true;
            default:
                return true;
        }
    }

    /** Starts a drag down at the content's top, or up at its end when load-more is listened for. */
    private boolean startDragIfNeeded(float dx, float dy) {
        if (state != RefreshState.None || Math.abs(dy) < touchSlop || Math.abs(dy) < Math.abs(dx)) {
            return false;
        }
        View target = scrollTarget();
        if (dy > 0 && (target == null || !target.canScrollVertically(-1))) {
            dragDirection = 1;
        } else if (dy < 0 && loadMoreListener != null && (target == null || !target.canScrollVertically(1))) {
            dragDirection = -1;
        }
        return dragDirection != 0;
    }

    private void drag(float dy) {
        if (dragDirection > 0) {
            float offset = Math.max(0f, dy * DRAG_RATE);
            setOffset(offset);
            state = offset >= headerHeight() ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh;
            header.onStateChanged(state);
        } else {
            float offset = Math.min(0f, dy * DRAG_RATE);
            setOffset(offset);
            state = -offset >= footerHeight() ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad;
            footer.onStateChanged(noMoreData ? RefreshState.NoMoreData : state);
        }
    }

    private void release() {
        if (state == RefreshState.ReleaseToRefresh && refreshListener != null) {
            startRefresh();
        } else if (state == RefreshState.ReleaseToLoad && loadMoreListener != null && !noMoreData) {
            startLoadMore();
        } else {
            backToIdle();
        }
    }

    // ---- content ----

    /** The first child that is neither the header nor the footer. */
    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header.getView() && child != footer.getView()) {
                return child;
            }
        }
        return null;
    }

    /** The content's list or scroll view (the content itself when it holds none). */
    private View scrollTarget() {
        View content = content();
        if (content == null) {
            return null;
        }
        View scrollable = findScrollable(content);
        return scrollable != null ? scrollable : content;
    }

    private static View findScrollable(View view) {
        if (view instanceof RecyclerView || view instanceof AbsListView || view instanceof ScrollView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findScrollable(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Listens to the content's list so that scrolling it to its end starts a load-more. */
    private void hookScrollTarget() {
        View target = scrollTarget();
        if (target == null || target == hookedTarget) {
            return;
        }
        hookedTarget = target;
        if (target instanceof RecyclerView) {
            ((RecyclerView) target).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    if ((dy > 0 || recyclerView.canScrollVertically(-1)) && !recyclerView.canScrollVertically(1)) {
                        onContentReachedEnd();
                    }
                }
            });
        } else if (target instanceof AbsListView) {
            // A listener the app sets on the same list later replaces this one.
            ((AbsListView) target).setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                            && view.canScrollVertically(-1) && !view.canScrollVertically(1)) {
                        onContentReachedEnd();
                    }
                }
            });
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        hookScrollTarget();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        hookScrollTarget();
    }

    // ---- measure and layout: content fills the layout, header above it, footer below ----

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View content = content();
        int width = getPaddingLeft() + getPaddingRight();
        int height = getPaddingTop() + getPaddingBottom();
        if (content != null && content.getVisibility() != GONE) {
            measureChildWithMargins(content, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) content.getLayoutParams();
            width += content.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            height += content.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
        }
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
        int innerWidth = Math.max(0, getMeasuredWidth() - getPaddingLeft() - getPaddingRight());
        int widthSpec = MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        header.getView().measure(widthSpec, heightSpec);
        footer.getView().measure(widthSpec, heightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        hookScrollTarget();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int bottom = getMeasuredHeight() - getPaddingBottom();
        View content = content();
        if (content != null && content.getVisibility() != GONE) {
            MarginLayoutParams lp = (MarginLayoutParams) content.getLayoutParams();
            int contentLeft = left + lp.leftMargin;
            int contentTop = top + lp.topMargin;
            content.layout(contentLeft, contentTop,
                    contentLeft + content.getMeasuredWidth(), contentTop + content.getMeasuredHeight());
        }
        View headerView = header.getView();
        headerView.layout(left, top - headerView.getMeasuredHeight(), left + headerView.getMeasuredWidth(), top);
        View footerView = footer.getView();
        footerView.layout(left, bottom, left + footerView.getMeasuredWidth(), bottom + footerView.getMeasuredHeight());
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
