/*
 * Stand-in for the NiceSpinner library (org.angmarch.views), which no registry here serves: a
 * TextView showing the chosen item of a list (the first one after attachDataSource). A tap opens
 * a dialog listing all items; picking one makes it the shown text.
 */
package org.angmarch.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class NiceSpinner extends TextView {

    private final List<String> items = new ArrayList<>();
    private final Paint arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path arrow = new Path();

    public NiceSpinner(Context context) {
        this(context, null);
    }

    public NiceSpinner(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public NiceSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        setSingleLine();
    }

    /** Offers these items (shown by their toString) and shows the first. */
    public <T> void attachDataSource(List<T> dataset) {
        items.clear();
        for (T item : dataset) {
            items.add(String.valueOf(item));
        }
        setText(items.isEmpty() ? "" : items.get(0));
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (!items.isEmpty()) {
            showChoices();
            return true;
        }
        return handled;
    }

    private void showChoices() {
        final CharSequence[] labels = items.toArray(new CharSequence[0]);
        new AlertDialog.Builder(getContext())
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setText(labels[which]);
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /** A small downward triangle at the right edge marks the view as a drop-down. */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = 8 * getResources().getDisplayMetrics().density;
        float right = getWidth() - Math.max(getPaddingRight(), size / 2);
        float centreY = getHeight() / 2f;
        arrow.reset();
        arrow.moveTo(right - size, centreY - size / 4);
        arrow.lineTo(right, centreY - size / 4);
        arrow.lineTo(right - size / 2, centreY + size / 4);
        arrow.close();
        arrowPaint.setColor(getCurrentTextColor());
        canvas.drawPath(arrow, arrowPaint);
    }
}
