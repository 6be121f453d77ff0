package com.valdezo.app.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A text shown collapsed to COLLAPSED_LINES lines (ending in "…"); a tap expands it to its full
 * length and the next tap collapses it again. The TextView is built in code as the first child.
 */
public class ExpandableTextView extends LinearLayout {

    public static final int COLLAPSED_LINES = 3;

    private final TextView textView;
    private boolean expanded;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        textView = new TextView(context);
        addView(textView, 0, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        applyState();
        OnClickListener toggle = new OnClickListener() {
            @Override
            public void onClick(View v) {
                expanded = !expanded;
                applyState();
            }
        };
        textView.setOnClickListener(toggle);
        setOnClickListener(toggle);
    }

    /** Shows text, collapsed. */
    public void setText(CharSequence text) {
        textView.setText(text);
        expanded = false;
        applyState();
    }

    private void applyState() {
        if (expanded) {
            textView.setMaxLines(Integer.MAX_VALUE);
            textView.setEllipsize(null);
        } else {
            textView.setMaxLines(COLLAPSED_LINES);
            textView.setEllipsize(TextUtils.TruncateAt.END);
        }
    }
}
