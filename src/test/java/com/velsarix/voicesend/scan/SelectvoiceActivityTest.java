package com.velsarix.voicesend.scan;

import static com.velsarix.voicesend.scan.VoiceTree.idle;
import static com.velsarix.voicesend.scan.VoiceTree.row;
import static com.velsarix.voicesend.scan.VoiceTree.shown;
import static com.velsarix.voicesend.scan.VoiceTree.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.velsarix.voicesend.R;
import com.velsarix.voicesend.view.main.activity.MainActivity;
import com.velsarix.voicesend.view.sonview.home.SelectvoiceActivity;
import com.weixin.tool.util.SharedUtil;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SelectvoiceActivityTest {

    @Test
    public void firstScanTakesTheFolderGrantThenListsNewestFirstWithinEachTab() throws Exception {
        List<String> voices = VoiceTree.build();
        SelectvoiceActivity activity = Robolectric.buildActivity(SelectvoiceActivity.class).setup().get();
        View root = activity.findViewById(android.R.id.content);
        activity.findViewById(R.id.getfilelist).performClick();
        VoiceTree.confirmDialog();
        VoiceTree.grantTree(activity);
        assertTrue(SharedUtil.getBoolean("isfile"));
        assertEquals(VoiceTree.TREE, activity.getContentResolver().getPersistedUriPermissions().get(0).getUri());

        VoiceTree.waitFor(() -> stored("voicefilelist") != null);
        // Both accounts, voice2 and voice, .amr and .mp3; not the short folder, image2 or note.txt.
        assertEquals(voices, stored("voicefilelist"));
        assertEquals(voices.subList(0, 3), shown(root));
        int[] tabs = {R.id.textbt2, R.id.textbt3, R.id.textbt4, R.id.textbt1};
        int[] counts = {1, 2, 2, 3};
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            idle();
            assertTrue(activity.findViewById(tabs[i]).isSelected());
            assertEquals(voices.subList(0, counts[i]), shown(root));
        }
    }

    @Test
    public void withNoVoiceInRangeItShowsNoAudio() throws Exception {
        SharedUtil.putBoolean("isfile", true);
        List<String> voices = VoiceTree.build();
        for (String voice : voices.subList(0, 3)) {
            assertTrue(new File(voice).delete());
        }
        SelectvoiceActivity activity = Robolectric.buildActivity(SelectvoiceActivity.class).setup().get();
        activity.findViewById(R.id.getfilelist).performClick();
        VoiceTree.waitFor(() -> stored("voicefilelist") != null);
        assertEquals(voices.subList(3, 4), stored("voicefilelist"));
        TextView none = activity.findViewById(R.id.tv_no_date);
        assertEquals(View.VISIBLE, none.getVisibility());
        assertEquals("未发现音频", none.getText().toString());
    }

    @Test
    public void aVoicePickedFromVoicesFragmentCanBeCollectedAndRenamed() throws Exception {
        List<String> voices = VoiceTree.build();
        VoiceTree.store("voicefilelist", voices);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        main.get().findViewById(R.id.selectvoice).performClick();
        ActivityController<SelectvoiceActivity> select = Robolectric.buildActivity(SelectvoiceActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup();
        idle();
        View root = select.get().findViewById(android.R.id.content);
        row(root, 1).findViewById(R.id.checkBox).performClick();
        row(root, 0).findViewById(R.id.checkBox).performClick();
        assertEquals(voices.subList(0, 1), stored("voicelist"));

        TextView collect = row(root, 1).findViewById(R.id.collection);
        collect.performClick();
        assertEquals("取消收藏", collect.getText().toString());
        assertEquals(voices.subList(1, 2), stored("listsc"));
        collect.performClick();
        assertEquals("收藏", collect.getText().toString());
        assertEquals(Collections.emptyList(), stored("listsc"));

        row(root, 2).findViewById(R.id.edit).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("名称不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(voices.get(2)).exists());
        ((EditText) ((FrameLayout) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText("mine");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File renamed = new File(new File(voices.get(2)).getParent(), "mine.amr");
        assertTrue(renamed.exists());
        assertFalse(new File(voices.get(2)).exists());
        assertEquals(renamed.getPath(), shown(root).get(2));
        select.pause().resume();
        idle();
        assertEquals(renamed.getPath(), shown(root).get(2));

        select.get().findViewById(R.id.gotowechat).performClick();
        assertTrue(select.get().isFinishing());
        main.pause().resume();
        assertEquals("当前已选择1个语音", ((TextView) main.get().findViewById(R.id.voicenumber)).getText().toString());
        select.destroy();
        main.destroy();
    }
}
