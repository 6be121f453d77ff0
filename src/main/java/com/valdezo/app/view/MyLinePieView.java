/*
 * Draws a pie chart in the left half of the view and a coloured legend in the right half, both
 * from three index-matched arrays given to setData. onDraw sizes the pie from the padded area and
 * then lays out the legend from the same values. The sum and each percentage use only non-negative
 * values.
 */
package com.valdezo.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A pie chart: slice i is values[i] out of the sum, filled with colors[i], and a legend line
 * "names[i] values[i] (percent%)" in the same colour is drawn beside the pie. With no data or a
 * zero sum only a grey circle is drawn.
 */
public class MyLinePieView extends View {

    private int[] values = new int[0];
    private String[] names = new String[0];
    private int[] colors = new int[0];

    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public MyLinePieView(Context context) {
        this(context, null);
    }

    public MyLinePieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        slicePaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13,
                getResources().getDisplayMetrics()));
    }

    /** Keeps the three parallel arrays (matched by index) and redraws. */
    public void setData(int[] values, String[] names, int[] colors) {
        // The arrays are cloned, so later changes by the caller do not alter the chart until
        // setData is called again.
        this.values = values == null ? new int[0] : values.clone();
        this.names = names == null ? new String[0] : names.clone();
        this.colors = colors == null ? new int[0] : colors.clone();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default height of 160dp applies when the parent does not fix the height. The width
        // takes whatever the parent offers.
        int defaultHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160,
                getResources().getDisplayMetrics());
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = resolveSize(defaultHeight, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0) {
            return;
        }
        // The pie fits the left half at 90% of its size. For example, w=600 and h=200 give
        // min(200, 300) * 0.9 = 180.
        float diameter = Math.min(h, w / 2f) * 0.9f;
        // Centres the pie in the left half. With w=600 and diameter 180, it sits (300 - 180) / 2 =
        // 60 px in from the left padding.
        float left = getPaddingLeft() + (w / 2f - diameter) / 2f;
        float top = getPaddingTop() + (h - diameter) / 2f;
        oval.set(left, top, left + diameter, top + diameter);

        // Only indices that have both a value and a colour are drawn. Extra names are ignored, and
        // missing names show as "".
        int count = Math.min(values.length, colors.length);
        long sum = 0;
        for (int i = 0; i < count; i++) {
            // Negative values count as zero. The sum is a long so that large ints cannot overflow
            // it.
            sum += Math.max(0, values[i]);
        }
        if (sum == 0) {
            slicePaint.setColor(Color.LTGRAY);
            canvas.drawOval(oval, slicePaint);
        } else {
            // Slices start at 12 o'clock (-90 degrees) and go clockwise. Values {1, 3} give sweeps
            // of 90 and 270 degrees.
            float start = -90f;
            for (int i = 0; i < count; i++) {
                float sweep = 360f * Math.max(0, values[i]) / sum;
                slicePaint.setColor(colors[i]);
                canvas.drawArc(oval, start, sweep, true, slicePaint);
                start += sweep;
            }
        }

        float lineHeight = textPaint.getTextSize() * 1.6f;
        float textX = getPaddingLeft() + w / 2f + diameter * 0.1f;
        float textY = getPaddingTop() + h / 2f - lineHeight * (count - 1) / 2f
                + textPaint.getTextSize() / 3f;
        for (int i = 0; i < count; i++) {
            // Each percentage is rounded on its own, so the total can differ from 100. For
            // example, {1, 1, 1} gives 33% each, while the label still shows the raw value, even
            // if it is negative.
            int percent = sum == 0 ? 0 : Math.round(100f * Math.max(0, values[i]) / sum);
            String name = i < names.length && names[i] != null ? names[i] : "";
            textPaint.setColor(colors[i]);
            canvas.drawText(name + " " + values[i] + " (" + percent + "%)", textX,
                    textY + i * lineHeight, textPaint);
        }
    }
}
