/*
 * Stand-in for the wx WheelView library (com.wx.wheelview), which no registry here serves: a
 * ListView of text rows with one selected row. setWheelData selects the first row and reports it
 * to the OnWheelItemSelectedListener from a main-thread Handler post (so a listener set right
 * after setWheelData still gets it, and wheels report in the order their data was set); tapping a
 * row selects it and reports it at once; resetDataFromTop replaces the rows, scrolls to the top,
 * selects the first row and reports it at once. An empty list shows nothing and reports nothing.
 */
package com.wx.wheelview.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.wx.wheelview.adapter.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

public class WheelView<T> extends ListView {

    public enum Skin {
        Holo
    }

    public interface OnWheelItemSelectedListener<T> {
        void onItemSelected(int position, T t);
    }

    private static final int HOLO_BLUE = 0xFF33B5E5;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ArrayWheelAdapter<T> wheelAdapter;
    private List<T> data = new ArrayList<>();
    private int highlightColor = Color.BLACK;
    private OnWheelItemSelectedListener<T> listener;
    private int current = -1;
    private boolean reportPending;

    public WheelView(Context context) {
        super(context);
        init();
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setChoiceMode(CHOICE_MODE_SINGLE);
        setVerticalScrollBarEnabled(false);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                select(position);
                report();
            }
        });
    }

    public void setWheelAdapter(ArrayWheelAdapter<T> adapter) {
        wheelAdapter = adapter;
        adapter.setHighlightColor(highlightColor);
        adapter.setData(data);
        setAdapter(adapter);
        select(current);
    }

    public void setSkin(Skin skin) {
        if (skin == Skin.Holo) {
            highlightColor = HOLO_BLUE;
            setDivider(new ColorDrawable(HOLO_BLUE));
            setDividerHeight(Math.max(1, (int) getResources().getDisplayMetrics().density));
        }
        if (wheelAdapter != null) {
            wheelAdapter.setHighlightColor(highlightColor);
        }
    }

    public void setWheelData(List<T> list) {
        showData(list);
        reportPending = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (reportPending) {
                    report();
                }
            }
        });
    }

    public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener<T> listener) {
        this.listener = listener;
    }

    public void resetDataFromTop(List<T> list) {
        showData(list);
        setSelection(0);
        report();
    }

    private void showData(List<T> list) {
        data = list == null ? new ArrayList<T>() : new ArrayList<>(list);
        if (wheelAdapter == null) {
            setWheelAdapter(new ArrayWheelAdapter<T>(getContext()));
        } else {
            wheelAdapter.setData(data);
        }
        clearChoices();
        select(0);
    }

    private void select(int position) {
        current = position >= 0 && position < data.size() ? position : -1;
        if (current >= 0) {
            setItemChecked(current, true);
        }
        wheelAdapter.setSelectedPosition(current);
    }

    /** Tells the listener which row is selected now. */
    private void report() {
        reportPending = false;
        if (listener != null && current >= 0) {
            listener.onItemSelected(current, data.get(current));
        }
    }
}
