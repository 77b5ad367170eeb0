/*
 * Scales ViewPager pages so the page at position 0 is drawn 1.2 times larger, shrinking linearly
 * as it moves away. Side pages are also moved a couple of pixels toward the center.
 */
package com.velsarix.voicesend.weight;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class CardTransformer implements ViewPager.PageTransformer {
    private static final float MAX_SCALE = 1.2f;
    private static final float MIN_SCALE = 1.0f;
    @Override
    public void transformPage(View page, float position) {
        if (position <= 1) { // (-Infinity,1]
            // Enlarge the page as it approaches the center
            float scaleFactor = MIN_SCALE + (1 - Math.abs(position)) * (MAX_SCALE - MIN_SCALE);
            page.setScaleX(scaleFactor);
            if (position > 0) {
                page.setTranslationX(-scaleFactor * 2);
            } else if (position < 0) {
                page.setTranslationX(scaleFactor * 2);
            }
            page.setScaleY(scaleFactor);
        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            page.setScaleX(MIN_SCALE);
            page.setScaleY(MIN_SCALE);
        }
    }
}
