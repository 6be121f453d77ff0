/*
 * Stand-in for the wx WheelView library (com.wx.wheelview), which no registry here serves: the
 * text rows of a WheelView, one centred TextView per item (String.valueOf), with the selected row
 * drawn in the wheel's highlight colour.
 */
package com.wx.wheelview.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ArrayWheelAdapter<T> extends BaseAdapter {

    private final Context context;
    private List<T> data = new ArrayList<>();
    private int selectedPosition = -1;
    private int highlightColor = Color.BLACK;

    public ArrayWheelAdapter(Context context) {
        this.context = context;
    }

    /** Called by WheelView: the rows to show. */
    public void setData(List<T> data) {
        this.data = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    /** Called by WheelView: the row drawn as selected. */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    /** Called by WheelView: the text colour of the selected row. */
    public void setHighlightColor(int highlightColor) {
        this.highlightColor = highlightColor;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = convertView instanceof TextView ? (TextView) convertView : null;
        if (row == null) {
            row = new TextView(context);
            row.setGravity(Gravity.CENTER);
            row.setTextSize(16);
            int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
            row.setPadding(0, pad, 0, pad);
        }
        boolean selected = position == selectedPosition;
        row.setText(String.valueOf(data.get(position)));
        row.setTextColor(selected ? highlightColor : Color.GRAY);
        row.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        return row;
    }
}
