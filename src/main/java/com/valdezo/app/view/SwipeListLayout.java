package com.valdezo.app.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;

/**
 * A list row that slides open to show a delete view. Child 0 is the delete view, kept at the right
 * edge behind the row; child 1 is the row content. Dragging the content left past half the delete
 * view's width opens the row, dragging it right closes it, and a tap on the content closes an open
 * row or, when closed, reports setOnclick() to the listener.
 */
public class SwipeListLayout extends FrameLayout {

    public enum Status {
        Open, Close
    }

    public interface OnSwipeStatusListener {

        /** The row has settled Open or Close. */
        void onStatusChanged(Status status);

        void onStartCloseAnimation();

        void onStartOpenAnimation();

        /** The closed row's content was tapped. */
        void setOnclick();
    }

    private final int touchSlop;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Status status = Status.Close;
    private OnSwipeStatusListener listener;

    private float downX;
    private float downY;
    private float downTranslation;
    private boolean dragging;

    public SwipeListLayout(Context context) {
        this(context, null);
    }

    public SwipeListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSwipeStatusListener(OnSwipeStatusListener listener) {
        this.listener = listener;
    }

    /**
     * Opens or closes the row. It may be called from any thread: off the main thread the change is
     * posted to the main looper. The move is immediate (smooth is accepted but not animated).
     */
    public void setStatus(final Status newStatus, boolean smooth) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            moveTo(newStatus);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    moveTo(newStatus);
                }
            });
        }
    }

    /** The second child added becomes the content: a tap on it is handled here. */
    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (getChildCount() == 2 && child == getChildAt(1)) {
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onContentTapped();
                }
            });
            applyTranslation();
        }
    }

    /** Lays child 0 against the right edge, then re-applies the current status. */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View menu = getMenu();
        if (menu != null) {
            int menuRight = getWidth() - getPaddingRight();
            menu.layout(menuRight - menu.getMeasuredWidth(), menu.getTop(), menuRight,
                    menu.getBottom());
        }
        applyTranslation();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                return checkDragStart(ev);
            default:
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging || checkDragStart(ev)) {
                    View content = getContent();
                    if (content != null) {
                        float x = downTranslation + ev.getX() - downX;
                        content.setTranslationX(Math.max(-menuWidth(), Math.min(0, x)));
                        showMenu(true);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    View content = getContent();
                    boolean open = content != null && menuWidth() > 0
                            && -content.getTranslationX() > menuWidth() / 2f;
                    moveTo(open ? Status.Open : Status.Close);
                }
                return true;
            default:
                return true;
        }
    }

    private void startTouch(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        View content = getContent();
        downTranslation = content == null ? 0 : content.getTranslationX();
        dragging = false;
    }

    /** Starts a drag once the finger has moved sideways more than the touch slop. */
    private boolean checkDragStart(MotionEvent ev) {
        if (!dragging) {
            float dx = ev.getX() - downX;
            float dy = ev.getY() - downY;
            if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) && getContent() != null) {
                dragging = true;
                downX = ev.getX();
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
            }
        }
        return dragging;
    }

    private void onContentTapped() {
        if (status == Status.Open) {
            moveTo(Status.Close);
        } else if (listener != null) {
            listener.setOnclick();
        }
    }

    /** Settles in the given status, telling the listener when the status changes. */
    private void moveTo(Status newStatus) {
        if (newStatus == status) {
            applyTranslation();
            return;
        }
        if (listener != null) {
            if (newStatus == Status.Open) {
                listener.onStartOpenAnimation();
            } else {
                listener.onStartCloseAnimation();
            }
        }
        status = newStatus;
        applyTranslation();
        if (listener != null) {
            listener.onStatusChanged(newStatus);
        }
    }

    private void applyTranslation() {
        View content = getContent();
        if (content != null) {
            content.setTranslationX(status == Status.Open ? -menuWidth() : 0);
        }
        showMenu(status == Status.Open);
    }

    private void showMenu(boolean show) {
        View menu = getMenu();
        if (menu != null) {
            menu.setVisibility(show ? VISIBLE : INVISIBLE);
        }
    }

    private int menuWidth() {
        View menu = getMenu();
        return menu == null ? 0 : menu.getMeasuredWidth();
    }

    private View getMenu() {
        return getChildCount() > 1 ? getChildAt(0) : null;
    }

    private View getContent() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }
}
