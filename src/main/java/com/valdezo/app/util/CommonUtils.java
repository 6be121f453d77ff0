package com.valdezo.app.util;

import android.content.Context;

/** Unit conversions for sizes given in dp or sp. */
public class CommonUtils {

    /** Converts dp to whole pixels, rounding to nearest. */
    public static int dip2px(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5f);
    }

    /** Converts sp to whole pixels, rounding to nearest. */
    public static int sp2px(Context context, float spValue) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scaledDensity + 0.5f);
    }
}
