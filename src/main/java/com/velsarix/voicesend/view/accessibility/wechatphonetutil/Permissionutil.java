package com.velsarix.voicesend.view.accessibility.wechatphonetutil;

import android.content.Context;

/**
 * The overlay permission the floating button needs.
 */
public class Permissionutil {
    public static boolean ispremission(Context context) {
        throw new UnsupportedOperationException("the overlay check is not written yet");
    }
}
