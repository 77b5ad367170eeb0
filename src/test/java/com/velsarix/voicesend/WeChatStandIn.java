/*
 * Registers a launcher activity for the package com.tencent.mm in Robolectric's package manager,
 * so that app code looking it up finds it. Robolectric resets the package manager for each test,
 * so every test that needs the package calls install first.
 */
package com.velsarix.voicesend;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Stand-in for WeChat, a host program that is not rebuilt: installs a package com.tencent.mm with
 * a launcher activity in Robolectric's package manager, so getLaunchIntentForPackage finds it.
 */
public class WeChatStandIn {
    public static final String PACKAGE = "com.tencent.mm";

    public static void install() throws Exception {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName launcher = new ComponentName(PACKAGE, PACKAGE + ".ui.LauncherUI");
        // addActivityIfNotPresent leaves an existing entry alone, so repeated calls in one test do
        // not duplicate it; the MAIN/LAUNCHER filter below is what the launch-intent lookup
        // matches.
        pm.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(launcher, filter);
    }
}
