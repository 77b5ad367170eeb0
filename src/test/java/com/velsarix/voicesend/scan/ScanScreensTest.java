/*
 * Runs MainActivity's tabs and WechatFileActivity under Robolectric over the voice files that
 * VoiceTree.build lays out, checking the voice lists each screen stores in SharedUtil and shows.
 * open builds MainActivity, switches tab and keeps the controller in main so that tearDown
 * destroys it. Scanning tests grant storage first, then pass the directory grant through
 * VoiceTree, polling with waitFor until a list is stored. The permission test delivers request
 * results through answer and then returns from the settings dialog with settingsReturn, in that
 * order.
 */
package com.velsarix.voicesend.scan;

import static com.velsarix.voicesend.scan.VoiceTree.fragment;
import static com.velsarix.voicesend.scan.VoiceTree.idle;
import static com.velsarix.voicesend.scan.VoiceTree.row;
import static com.velsarix.voicesend.scan.VoiceTree.shown;
import static com.velsarix.voicesend.scan.VoiceTree.stored;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velsarix.voicesend.R;
import com.velsarix.voicesend.view.main.activity.MainActivity;
import com.velsarix.voicesend.view.main.fragment.CollectionFragment;
import com.velsarix.voicesend.view.main.fragment.ComposeFragment;
import com.velsarix.voicesend.view.main.fragment.ExportFragment;
import com.velsarix.voicesend.view.main.fragment.HomeFragment;
import com.velsarix.voicesend.view.sonview.groupsend.VoicesFragment;
import com.velsarix.voicesend.view.sonview.home.SelectvoiceActivity;
import com.velsarix.voicesend.view.sonview.home.WechatFileActivity;
import com.velsarix.voicesend.view.sonview.synthesis.VoicesynthesislistFrangment;
import com.velsarix.voicesend.view.sonview.voicelist.VoicelistFrangment;
import com.weixin.tool.util.SharedUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import pub.devrel.easypermissions.AppSettingsDialogHolderActivity;

@RunWith(RobolectricTestRunner.class)
public class ScanScreensTest {
    /**
     * Both storage permissions, in the order each button must request them, as answer asserts.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by open; a test that never calls open leaves it null, and tearDown then does nothing.
     */
    private ActivityController<MainActivity> main;

    private MainActivity open(int tab) {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // The tab click switches fragments, and idle lets that finish before the test reads any
        // views.
        main.get().findViewById(tab).performClick();
        idle();
        return main.get();
    }

    @After
    public void tearDown() {
        if (main != null) {
            main.destroy();
        }
    }

    @Test
    public void exportScansThroughTheGrantAndItsVoiceListShowsTheVoices() throws Exception {
        // The voices in the order the screens list them, since the sublists below compare by
        // position.
        List<String> voices = VoiceTree.build();
        shadowOf(app).grantPermissions(STORAGE);
        MainActivity activity = open(R.id.tab_export);
        View export = fragment(activity, ExportFragment.class).getView();
        export.findViewById(R.id.getfilelist).performClick();
        // Even with storage granted, export first confirms a dialog and then takes the directory
        // grant, in that order.
        VoiceTree.confirmDialog();
        VoiceTree.grantTree(activity);
        VoiceTree.waitFor(() -> stored("voicefilelist") != null);
        assertEquals(View.VISIBLE, export.findViewById(R.id.loaddate).getVisibility());
        View list = fragment(activity, VoicelistFrangment.class).getView();
        // The list shows the first three voices; textbt2 narrows it to the first one.
        assertEquals(voices.subList(0, 3), shown(list));
        list.findViewById(R.id.textbt2).performClick();
        idle();
        assertEquals(voices.subList(0, 1), shown(list));
    }

    @Test
    public void composeScansWithTheGrantTakenAndTheMergeListShowsTheVoices() throws Exception {
        List<String> voices = VoiceTree.build();
        // With isfile set, the scan runs without asking for a directory grant, so no activity is
        // started for result.
        SharedUtil.putBoolean("isfile", true);
        shadowOf(app).grantPermissions(STORAGE);
        MainActivity activity = open(R.id.tab_compose);
        fragment(activity, ComposeFragment.class).getView().findViewById(R.id.getfilelist).performClick();
        VoiceTree.waitFor(() -> stored("voicefilelist") != null);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(voices, stored("voicefilelist"));
        // Pausing and resuming the screen makes the merge list show the stored voices.
        main.pause().resume();
        idle();
        assertEquals(voices.subList(0, 3), shown(fragment(activity, VoicesynthesislistFrangment.class).getView()));
    }

    @Test
    public void collectionListsRemovesAndForwardsTheChosenVoice() throws Exception {
        List<String> voices = VoiceTree.build();
        // Stores the first two voices as collected before the screen opens, so the collection tab
        // lists them.
        VoiceTree.store("listsc", voices.subList(0, 2));
        MainActivity activity = open(R.id.tab_collection);
        View root = fragment(activity, CollectionFragment.class).getView();
        assertEquals(voices.subList(0, 2), shown(root));
        // Nothing is checked yet, so forwarding only shows a toast and the home tab stays hidden.
        root.findViewById(R.id.gotowechat).performClick();
        assertEquals("请选择需要转发的语音", ShadowToast.getTextOfLatestToast());
        assertTrue(fragment(activity, HomeFragment.class).isHidden());

        // Unmarking row 0 removes the first voice from both the stored listsc and the shown list.
        row(root, 0).findViewById(R.id.collection).performClick();
        assertEquals(voices.subList(1, 2), stored("listsc"));
        assertEquals(voices.subList(1, 2), shown(root));
        // Checking a row stores it under voicelist; forwarding then switches to the home tab and
        // shows a prompt toast.
        row(root, 0).findViewById(R.id.checkBox).performClick();
        assertEquals(voices.subList(1, 2), stored("voicelist"));
        root.findViewById(R.id.gotowechat).performClick();
        idle();
        assertEquals("请选择转发对象", ShadowToast.getTextOfLatestToast());
        assertTrue(fragment(activity, HomeFragment.class).isVisible());

        // Unmarking the last collected voice leaves the empty-state text and no rows.
        row(root, 0).findViewById(R.id.collection).performClick();
        assertEquals("暂无收藏音频", ((TextView) root.findViewById(R.id.tv_no_date)).getText().toString());
        assertEquals(new ArrayList<String>(), shown(root));
    }

    @Test
    public void wechatFileScansThroughTheGrantAndLogsTheVoices() throws Exception {
        List<String> voices = VoiceTree.build();
        WechatFileActivity activity = Robolectric.buildActivity(WechatFileActivity.class).setup().get();
        activity.findViewById(R.id.button).performClick();
        VoiceTree.grantTree(activity);
        List<String> logged = new ArrayList<>();
        VoiceTree.waitFor(() -> {
            logged.clear();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("print")) {
                // Only DEBUG lines under print that contain 查看 count. Each path is cut from the
                // first slash onward, and the results are compared as sets, so the logging order
                // does not matter.
                if (item.type == Log.DEBUG && item.msg.contains("查看")) {
                    logged.add(item.msg.substring(item.msg.indexOf('/')));
                }
            }
            return logged.size() == voices.size();
        });
        assertEquals(new HashSet<>(voices), new HashSet<>(logged));
        // This screen only logs what it finds and stores no voicefilelist.
        assertNull(SharedUtil.getString("voicefilelist"));
    }

    @Test
    public void storagePermissionGrantedDeniedAndBackFromSettings() {
        MainActivity activity = open(R.id.tab_home);
        int[] tabs = {R.id.tab_home, R.id.tab_compose, R.id.tab_export};
        Class<?>[] screens = {VoicesFragment.class, ComposeFragment.class, ExportFragment.class};
        int[] buttons = {R.id.selectvoice, R.id.getfilelist, R.id.getfilelist};
        // One result for each entry in STORAGE.
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        for (int i = 0; i < tabs.length; i++) {
            // Denied again for each tab, because the previous round ended with storage granted.
            shadowOf(app).denyPermissions(STORAGE);
            ShadowToast.reset();
            activity.findViewById(tabs[i]).performClick();
            idle();
            View button = fragment(activity, screens[i].asSubclass(Fragment.class)).getView().findViewById(buttons[i]);

            // After the first refusal the settings dialog opens, and coming back from it with
            // storage still denied gives the failure toast.
            answer(activity, button, denied);
            settingsReturn(activity);
            assertEquals("未授权取读取手机存储权限", ShadowToast.getTextOfLatestToast());
            answer(activity, button, denied);
            // Granted while the user is in settings, so coming back opens SelectvoiceActivity.
            shadowOf(app).grantPermissions(STORAGE);
            settingsReturn(activity);
            assertSelectvoiceOpened(activity);

            // The system state says denied but the delivered result says granted, and the result
            // alone decides, so SelectvoiceActivity opens.
            shadowOf(app).denyPermissions(STORAGE);
            answer(activity, button, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
            assertSelectvoiceOpened(activity);
        }
    }

    /** The button asks for storage, and the system answers with the results. */
    private static void answer(Activity activity, View button, int[] results) {
        button.performClick();
        assertArrayEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // The permission request is recorded as an activity started for result; replying to that
        // intent with the names and results extras delivers the answer to the screen.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, STORAGE).putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    /** The settings dialog opens, and the user comes back from the app's settings. */
    private static void settingsReturn(Activity activity) {
        idle();
        // The settings dialog runs in AppSettingsDialogHolderActivity, started for result;
        // replying RESULT_OK stands for the user coming back.
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AppSettingsDialogHolderActivity.class.getName(), settings.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        idle();
    }

    private static void assertSelectvoiceOpened(Activity activity) {
        assertEquals(SelectvoiceActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
