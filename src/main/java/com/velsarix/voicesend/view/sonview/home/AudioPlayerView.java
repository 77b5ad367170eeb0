/*
 * A text view with two looks, idle and playing, switched only by the caller. The selected state
 * follows the look, so state-based drawables can track it too.
 */
package com.velsarix.voicesend.view.sonview.home;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A row's play control: shows the voice's length, and a playing look from startAnim to stopAnim.
 */
public class AudioPlayerView extends AppCompatTextView {

    public AudioPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Calling stopAnim here makes every new view start in the idle look.
        stopAnim();
    }

    public void startAnim() {
        setSelected(true);
        setBackgroundColor(Color.parseColor("#07C160"));
        setTextColor(Color.WHITE);
    }

    public void stopAnim() {
        setSelected(false);
        setBackgroundColor(Color.parseColor("#E6F7EE"));
        setTextColor(Color.parseColor("#333333"));
    }
}
