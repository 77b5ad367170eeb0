/*
 * Subclasses put their action in onMultiClick, and onClick lets through at most one click per
 * second to reach it.
 */
package com.velsarix.voicesend.util;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that ignores a click coming less than MIN_CLICK_DELAY_TIME ms after the last
 * one it passed on, so a double tap starts an action once.
 */
public abstract class OnMultiClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_DELAY_TIME = 1000;
    /**
     * Starting at minus the delay lets the very first click pass even right after boot, when
     * uptimeMillis is still below 1000. Later, the window is measured from the last click passed
     * on, not from the last tap.
     */
    private long lastClickTime = -MIN_CLICK_DELAY_TIME;

    public abstract void onMultiClick(View v);

    @Override
    public void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        if (now - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = now;
            onMultiClick(v);
        }
    }
}
