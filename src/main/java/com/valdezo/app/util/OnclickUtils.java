package com.valdezo.app.util;

import android.os.SystemClock;

/**
 * Guards against repeated taps. Despite its name, isFastClick() returns true when the tap may go
 * ahead, that is when at least MIN_CLICK_INTERVAL ms have passed since the last allowed tap.
 */
public class OnclickUtils {

    public static final long MIN_CLICK_INTERVAL = 1000;

    private static boolean clicked;
    private static long lastClickTime;

    /**
     * Returns true, and records the time, for the first tap and for any tap at least
     * MIN_CLICK_INTERVAL ms after the last allowed one; returns false for a tap that comes sooner.
     * The clock is SystemClock.elapsedRealtime(). A tap at exactly the same instant as the last
     * one, or one that finds the clock behind the recorded time, counts as a new tap: neither
     * happens with real touches, only when a (test) clock has been frozen or reset.
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        long elapsed = now - lastClickTime;
        if (clicked && elapsed > 0 && elapsed < MIN_CLICK_INTERVAL) {
            return false;
        }
        clicked = true;
        lastClickTime = now;
        return true;
    }
}
