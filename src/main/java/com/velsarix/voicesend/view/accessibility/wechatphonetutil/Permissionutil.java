/*
 * Checks the draw-over-other-apps permission and, when it is missing, sends the user to the system
 * page that grants it for this package.
 */
package com.velsarix.voicesend.view.accessibility.wechatphonetutil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * The overlay permission the floating button needs.
 */
public class Permissionutil {
    /**
     * True when the app may draw over other apps. Otherwise opens the screen that grants it and
     * returns false.
     */
    public static boolean ispremission(Context context) {
        // Before API 23 the permission is granted at install, so there is nothing to ask for.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)) {
            return true;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
        // Starting an activity from a context that is not an Activity, such as a service, needs
        // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return false;
    }
}
