/*
 * Stand-in for the MagicIndicator library (not served by any registry): marks the selected title.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.view.View;

public interface IPagerIndicator {
    /**
     * Takes the title view; the library's takes positions.
     */
    void onPageSelected(View selectedTitle);
}
