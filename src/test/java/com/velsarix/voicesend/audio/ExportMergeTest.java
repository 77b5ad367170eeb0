/*
 * Robolectric tests of the voice export, merge and share paths across the app's list screens, plus
 * the duration readers, the WAV merger and the music service. Each test seeds saved path lists
 * through AudioScreens, opens a tab and taps row buttons. It then waits for background jobs to
 * write files and post toasts. Playback timing comes from media info registered with
 * ShadowMediaPlayer by sound, and from moving the main looper clock ahead with later, so a sound
 * reaches its end without real waiting. listedSoundWorks holds the checks shared by the export and
 * merge lists, and runs only after the saved file exists.
 */
package com.velsarix.voicesend.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.velsarix.voicesend.R;
import com.velsarix.voicesend.adapter.Voicecache1Adapter;
import com.velsarix.voicesend.adapter.Voicecache2Adapter;
import com.velsarix.voicesend.adapter.Voicecache3Adapter;
import com.velsarix.voicesend.adapter.VoicecacheAdapter;
import com.velsarix.voicesend.entity.FirstEvent;
import com.velsarix.voicesend.view.main.fragment.CollectionFragment;
import com.velsarix.voicesend.view.main.fragment.MusicServer;
import com.velsarix.voicesend.view.sonview.home.SelectvoiceActivity;
import com.velsarix.voicesend.view.sonview.my.login.OneKeyLoginActivity;
import com.velsarix.voicesend.view.sonview.my.member.MemberActivity;
import com.velsarix.voicesend.view.sonview.synthesis.SynthesislistFrangment;
import com.velsarix.voicesend.view.sonview.synthesis.VoicesynthesislistFrangment;
import com.velsarix.voicesend.view.sonview.synthesis.WavMergeUtil;
import com.velsarix.voicesend.view.sonview.voicelist.ExportlistFrangment;
import com.velsarix.voicesend.view.sonview.voicelist.VoicelistFrangment;
import com.weixin.tool.util.SharedUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ExportMergeTest extends AudioScreens {

    /**
     * Moves the main looper's clock ahead by ms and runs every task that falls due, so a sound
     * registered with sound(file, ms) reaches its completion.
     */
    private static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * ShadowMediaPlayer needs media info for a data source before a player set to that path can
     * prepare; this registers ms as the duration and 0 as the preparation delay.
     */
    private static void sound(File file, int ms) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(ms, 0));
    }

    private static Intent awaitStarted() throws Exception {
        // The one-slot array carries the intent found inside the lambda back out, so next is not
        // called again after the wait ends.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = next()) != null);
        return started[0];
    }

    /** Waits for the one file a job saves under key; checks the toast that tells of it. */
    private static File awaitSaved(String key, String toast) throws Exception {
        // The list under key must hold exactly one path before the toast is read, so the toast
        // checked is the one posted when the job finished.
        waitFor(() -> list(key).size() == 1);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        return new File(list(key).get(0));
    }

    /** Renames row 0 of rv through its dialog. */
    private static void rename(RecyclerView rv, String name) {
        tap(rv, 0, R.id.edit);
        // The rename field is the first child of the AlertDialog's custom panel, so its text is
        // set directly before the positive button commits it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * The file's row in an export or merge list shows its whole seconds, plays to its end, shares
     * as audio (stopping the sound) or says WeChat is missing, is renamed and deleted.
     */
    private void listedSoundWorks(int tabId, Class<? extends Fragment> page, File file, String seconds, String key, String empty) throws Exception {
        Fragment list = tab(tabId, page);
        RecyclerView rv = rows(list);
        assertEquals(seconds, text(row(rv, 0), R.id.trxtplay));
        // Counts the bytes after a 44-byte WAV header at 32 bytes per millisecond; a 64,044-byte
        // file gives (64044 - 44) / 32 = 2000 ms, which sound then registers as the player's
        // duration.
        int ms = (int) (file.length() - 44) / 32;
        sound(file, ms);
        tap(rv, 0, R.id.trxtplay);
        assertTrue(playing(rv, 0));
        // Stepping 100 ms past the registered duration lets the completion run, after which the
        // row must no longer show as playing.
        later(ms + 100);
        assertFalse(playing(rv, 0));
        tap(rv, 0, R.id.trxtplay);
        assertTrue(playing(rv, 0));
        tap(rv, 0, R.id.formatmp3);
        assertFalse(playing(rv, 0));
        Intent share = next();
        assertEquals(file, shared(share));
        assertEquals("audio/*", share.getType());
        // With checkActivities on, Robolectric refuses activity starts that no installed app
        // resolves, so the second share must fall back to the toast saying WeChat is not
        // installed.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tap(rv, 0, R.id.formatmp3);
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());

        rename(rv, "renamed");
        // Renaming keeps the folder and the .wav extension, and must also rewrite the saved list
        // under key, not only the file on disk.
        File renamed = new File(file.getParent(), "renamed.wav");
        assertTrue(renamed.exists() && !file.exists());
        assertEquals(Collections.singletonList(renamed.getPath()), list(key));
        assertEquals("renamed.wav", text(row(rv, 0), R.id.nametext));

        // Deleting the only row removes the file, empties the saved list and shows the list's
        // empty text, given in empty.
        tap(rv, 0, R.id.deletefile);
        assertFalse(renamed.exists());
        assertEquals(0, list(key).size());
        assertEquals(empty, ((TextView) list.getView().findViewById(R.id.tv_no_date)).getText().toString());
    }

    @Test
    public void aMemberExportsAVoiceThatTheExportListThenPlaysSharesRenamesAndDeletes() throws Exception {
        saveList("voicefilelist", voice("voice_one.amr"));
        RecyclerView voices = rows(tab(R.id.tab_export, VoicelistFrangment.class));
        member();
        tap(voices, 0, R.id.formatmp3);
        // The export writes a WAV named after the voice into the external cache dir and records it
        // under listdc; loudness above 300 shows the samples are not silence.
        File exported = awaitSaved("listdc", "导出成功");
        assertEquals(new File(context().getExternalCacheDir(), "voice_one.wav"), exported);
        assertTrue(loudness(assertWav(exported, ONE)) > 300);
        // The exported voice lasts ONE seconds, and its row shows whole seconds, here 2”.
        listedSoundWorks(R.id.tab_export, ExportlistFrangment.class, exported, "2”", "listdc", "暂无导出音频");
    }

    @Test
    public void anExportEndingAfterTheScreenClosedIsSavedAndTold() throws Exception {
        saveList("voicefilelist", voice("voice_one.amr"));
        RecyclerView voices = rows(tab(R.id.tab_export, VoicelistFrangment.class));
        member();
        row(voices, 0).findViewById(R.id.formatmp3).performClick();
        // The screen that started the export is taken from opened and destroyed before the job
        // finishes, yet the file must still be saved and its toast shown.
        opened.remove(0).pause().stop().destroy();
        awaitSaved("listdc", "导出成功");
    }

    @Test
    public void aVoiceRenamedInTheExportTabIsStillListedWhenTheTabIsShownAgain() throws Exception {
        File one = voice("voice_one.amr");
        saveList("voicefilelist", one);
        RecyclerView voices = rows(tab(R.id.tab_export, VoicelistFrangment.class));
        // Renaming in the export tab keeps the .amr extension and rewrites voicefilelist;
        // switching to the compose tab and back must still show mine.amr.
        rename(voices, "mine");
        assertEquals(Collections.singletonList(new File(one.getParent(), "mine.amr").getPath()), list("voicefilelist"));
        tab(R.id.tab_compose, VoicesynthesislistFrangment.class);
        tab(R.id.tab_export, VoicelistFrangment.class);
        assertEquals("mine.amr", text(row(voices, 0), R.id.nametext));
    }

    @Test
    public void exportSendsTheSignedOutToLoginAndNonMembersToTheMemberScreen() throws Exception {
        saveList("voicefilelist", voice("voice_one.amr"));
        RecyclerView voices = rows(tab(R.id.tab_export, VoicelistFrangment.class));
        // Signed out, export opens the one-key login screen with a sign-in toast; with a user id
        // but no membership it shows the members-only dialog, whose positive button opens
        // MemberActivity.
        tap(voices, 0, R.id.formatmp3);
        assertEquals(OneKeyLoginActivity.class.getName(), next().getComponent().getClassName());
        assertEquals("请登录后在进行操作", ShadowToast.getTextOfLatestToast());

        SharedUtil.putString("userID", "1001");
        tap(voices, 0, R.id.formatmp3);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("该功能仅限会员使用", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(MemberActivity.class.getName(), next().getComponent().getClassName());
        assertEquals("您当前还未开通会员，请先开通会员", ShadowToast.getTextOfLatestToast());
        // The sleep gives any export job that might have started time to run before the check that
        // nothing was saved under listdc.
        Thread.sleep(300);
        idle();
        assertNull(SharedUtil.getString("listdc"));
    }

    @Test
    public void membersShareAVoiceToWechatAsWavFromTheSelectScreenAndTheCollection() throws Exception {
        File one = voice("voice_one.amr");
        saveList("voicefilelist", one);
        saveList("listsc", one);
        RecyclerView collection = rows(tab(R.id.tab_collection, CollectionFragment.class));
        member();
        tap(collection, 0, R.id.formatmp3);
        Intent sent = awaitStarted();
        assertEquals("audio/*", sent.getType());
        assertWav(shared(sent), ONE);
        tap(open(SelectvoiceActivity.class).findViewById(R.id.rv), 0, R.id.formatmp3);
        sent = awaitStarted();
        assertEquals("audio/*", sent.getType());
        assertWav(shared(sent), ONE);
    }

    @Test
    public void aMemberMergesExactlyTwoCheckedVoicesThatTheMergeListThenPlaysSharesRenamesAndDeletes() throws Exception {
        saveList("voicefilelist", voice("voice_one.amr"), voice("voice_two.amr"));
        Fragment voices = tab(R.id.tab_compose, VoicesynthesislistFrangment.class);
        RecyclerView rv = rows(voices);
        member();
        // A single checked voice is not enough: the merge button answers with a toast asking for
        // voices, and merging happens only after the second box is checked.
        tap(rv, 0, R.id.checkBox);
        voices.getView().findViewById(R.id.gotosynthes).performClick();
        assertEquals("请选择需要合成的语音", ShadowToast.getTextOfLatestToast());
        tap(rv, 1, R.id.checkBox);
        later(1000);
        voices.getView().findViewById(R.id.gotosynthes).performClick();
        File merged = awaitSaved("listhc", "合并成功");
        // The merge is a WAV of ONE plus TWO seconds whose opening samples equal voice_one's own
        // WAV in the cache, so the first voice comes first and unchanged; its row shows 6”.
        short[] both = assertWav(merged, ONE, TWO);
        short[] first = assertWav(new File(context().getExternalCacheDir(), "voice_one.wav"), ONE);
        assertArrayEquals(first, Arrays.copyOf(both, first.length));
        listedSoundWorks(R.id.tab_compose, SynthesislistFrangment.class, merged, "6”", "listhc", "暂无语音合成记录");
    }

    @Test
    public void mergingWithAMissingVoiceThrowsAndLeavesNoFile() throws Exception {
        File merged = new File(context().getExternalCacheDir(), "both.wav");
        // Only the first input exists, holding 100 zero bytes; the missing second one must make
        // mergeWav throw FileNotFoundException and leave no output file behind.
        File[] wavs = {voice("one.wav", new byte[100]), new File(context().getExternalCacheDir(), "gone.wav")};
        assertThrows(FileNotFoundException.class, () -> WavMergeUtil.mergeWav(wavs, merged.getPath()));
        assertFalse(merged.exists());
    }

    @Test
    public void aFinishedScanReloadsTheMergeTabsVoiceList() throws Exception {
        saveList("voicefilelist", voice("voice_one.amr"));
        RecyclerView rv = rows(tab(R.id.tab_compose, VoicesynthesislistFrangment.class));
        assertEquals(1, rv.getAdapter().getItemCount());
        // The second voice is expected in the tab once FirstEvent("updatelist") is posted on the
        // default EventBus and the main looper idles.
        saveList("voicefilelist", voice("voice_one.amr"), voice("voice_two.amr"));
        EventBus.getDefault().post(new FirstEvent("updatelist"));
        idle();
        assertEquals(2, rv.getAdapter().getItemCount());
    }

    @Test
    public void theMergeListsChecksStayWithTheirPathsWhenRowsAreRebound() throws Exception {
        File one = voice("voice_one.amr"), two = voice("voice_two.amr");
        saveList("voicefilelist", one, two);
        RecyclerView rv = rows(tab(R.id.tab_compose, VoicesynthesislistFrangment.class));
        Voicecache3Adapter adapter = (Voicecache3Adapter) rv.getAdapter();
        tap(rv, 0, R.id.checkBox);
        // Reversing the data after checking voice_one moves it to row 1; the check must follow it
        // there, and mSelectMap must hold just its path mapped to true.
        adapter.setDatas(Arrays.asList(two.getPath(), one.getPath()));
        assertTrue(((CheckBox) row(rv, 1).findViewById(R.id.checkBox)).isChecked());
        assertEquals(Collections.singletonMap(one.getPath(), true), adapter.mSelectMap);
    }

    /** Whether this process holds the file open. */
    private static boolean held(File file) throws Exception {
        // Each entry under /proc/self/fd is a link to a file this process has open; comparing
        // canonical files resolves those links, so a match means the file is still held.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            if (fd.getCanonicalFile().equals(file.getCanonicalFile())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void readingDurationsLeavesNoFileOpenAndAFrameLongerThanTheBufferGivesZero() throws Exception {
        File one = voice("voice_one.amr");
        saveList("voicefilelist", one);
        // The export list shows voice_one as 2”, and Voicecache2Adapter.gettime with a TextView
        // writes the same text; afterward the file must not be held open.
        assertEquals("2”", text(row(rows(tab(R.id.tab_export, VoicelistFrangment.class)), 0), R.id.trxtplay));
        TextView shown = new TextView(context());
        new Voicecache2Adapter(context()).gettime(shown, one.getPath());
        assertEquals("2”", shown.getText().toString());
        assertFalse(held(one));

        // Per the test's name, this 2000-byte file is built so that its frame is longer than the
        // readers' buffer; all three static gettime methods must then return 0.
        byte[] bytes = new byte[2000];
        bytes[10] = (byte) 0xd0;
        bytes[11] = 0x07;
        String big = voice("big.amr", bytes).getPath();
        assertEquals(Arrays.asList(0, 0, 0), Arrays.asList(VoicecacheAdapter.gettime(big),
                Voicecache1Adapter.gettime(big), Voicecache2Adapter.gettime(big)));
    }

    @Test
    public void theDurationOfAnotherSoundFileIsTheReleasedPlayersInMilliseconds() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        // The create listener collects every MediaPlayer made, so the check can see that reading a
        // non-AMR file's duration made exactly one player, returned the 3000 ms registered by
        // sound and left the player released in state END.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        File song = voice("song.mp3", new byte[64]);
        sound(song, 3000);
        assertEquals(3000, Voicecache2Adapter.gettime(song.getPath()));
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }

    @Test
    public void musicServerPlaysOnPlayAndStopsOnStop() {
        File song = new File(context().getExternalCacheDir(), "song.wav");
        sound(song, 3000);
        // The type extra picks the action, 播放 starting the file named in path and 停止 stopping it;
        // the player is read from the service's mediaPlayer field by reflection.
        Intent play = new Intent().putExtra("type", "播放").putExtra("path", song.getPath());
        ServiceController<MusicServer> server = Robolectric.buildService(MusicServer.class, play).create().startCommand(0, 1);
        MediaPlayer player = ReflectionHelpers.getField(server.get(), "mediaPlayer");
        assertTrue(player.isPlaying());
        server.withIntent(new Intent().putExtra("type", "停止")).startCommand(0, 2);
        assertFalse(player.isPlaying());
        server.destroy();
    }
}
